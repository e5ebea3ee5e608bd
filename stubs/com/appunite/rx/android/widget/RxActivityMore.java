// Stand-in for the appunite rx-android library (not served by any registry): Rx actions on an Activity.
package com.appunite.rx.android.widget;

import android.app.Activity;

import javax.annotation.Nonnull;

import rx.functions.Action1;

public class RxActivityMore {

    @Nonnull
    public static Action1<Object> finish(@Nonnull final Activity activity) {
        return new Action1<Object>() {
            @Override
            public void call(Object o) {
                activity.finish();
            }
        };
    }
}
