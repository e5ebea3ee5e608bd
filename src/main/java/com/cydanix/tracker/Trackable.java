package com.cydanix.tracker;

import android.app.Activity;

/**
 * A tracker registered in the {@link EventTracker}: it gets the activity lifecycle and the events.
 */
public abstract class Trackable {

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void trackEvent(String action, String label) {
    }

    /**
     * Trackers that return true are left out while the user limits tracking.
     */
    public boolean canBeLimited() {
        return false;
    }
}
