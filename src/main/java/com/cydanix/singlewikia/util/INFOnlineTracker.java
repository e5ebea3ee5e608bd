/*
 * Forwards activity lifecycle events to the INFOnline session library. The session is started in
 * the constructor with the given offer id. Activity start and stop calls are passed straight
 * through, and each resume logs a ViewAppeared event named after the activity's simple class name.
 */
package com.cydanix.singlewikia.util;

import android.app.Activity;
import android.content.Context;

import com.google.common.base.Preconditions;
import com.cydanix.tracker.Trackable;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import javax.annotation.Nonnull;

public class INFOnlineTracker extends Trackable {

    public INFOnlineTracker(Context context, @Nonnull String infonlineOfferId) {
        // A null offer id throws NullPointerException before the session is started.
        Preconditions.checkNotNull(infonlineOfferId);
        IOLSession.initIOLSession(context, infonlineOfferId, false);
    }

    @Override
    public void onStart(Activity activity) {
        IOLSession.onActivityStart();
    }

    @Override
    public void onStop(Activity activity) {
        IOLSession.onActivityStop();
    }

    @Override
    public void onResume(Activity activity) {
        IOLSession.logEvent(IOLEventType.ViewAppeared, activity.getClass().getSimpleName(),
                IOLEventType.ViewAppeared.getState());
    }

    @Override
    public boolean canBeLimited() {
        // Reports this tracker as one that the tracking-limit setting may apply to.
        return true;
    }
}
