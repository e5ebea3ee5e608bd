package com.cydanix.commons.rx;

import android.widget.ViewAnimator;

import rx.functions.Action1;

public class RxViewAnimator {

    private RxViewAnimator() {
    }

    public static Action1<? super Integer> setDisplayedChild(final ViewAnimator viewAnimator) {
        return new Action1<Integer>() {
            @Override
            public void call(Integer child) {
                if (viewAnimator.getDisplayedChild() != child) {
                    viewAnimator.setDisplayedChild(child);
                }
            }
        };
    }
}
