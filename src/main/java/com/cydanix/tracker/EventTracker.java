/*
 * A process-wide singleton that holds the registered trackables and passes activity starts,
 * resumes and stops, along with tracked events, to them. While tracking is limited, only
 * trackables whose canBeLimited() is false receive anything. getActiveTrackables builds that
 * filtered copy under the lock, so delivery loops run outside it. registerActivityLifecycle clears
 * the list first, so trackers must be registered after it is called.
 */
package com.cydanix.tracker;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the activity lifecycle and the tracked events to every registered {@link Trackable}.
 */
public class EventTracker {

    private static final EventTracker INSTANCE = new EventTracker();

    private final List<Trackable> trackables = new ArrayList<>();
    private boolean trackingLimited;
    private String beaconId;
    private Application trackedApplication;

    public static EventTracker get() {
        return INSTANCE;
    }

    public synchronized void register(Trackable trackable) {
        trackables.add(trackable);
    }

    public synchronized void setTrackingLimited(boolean limited) {
        trackingLimited = limited;
    }

    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    public String getBeaconId() {
        return beaconId;
    }

    /**
     * Starts tracking for the application: forwards the start, resume and stop of each of its
     * activities to the trackers registered from now on.
     */
    public synchronized void registerActivityLifecycle(Application application) {
        // The list is cleared even when the same application is passed again, so a repeated call
        // drops every tracker.
        trackables.clear();
        // Each application gets its lifecycle callbacks only once; a second registration would
        // make each trackable receive every activity event twice.
        if (application == trackedApplication) {
            return;
        }
        trackedApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                for (Trackable trackable : getActiveTrackables()) {
                    trackable.onStart(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                for (Trackable trackable : getActiveTrackables()) {
                    trackable.onResume(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                for (Trackable trackable : getActiveTrackables()) {
                    trackable.onStop(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public void trackEvent(String action, String label) {
        for (Trackable trackable : getActiveTrackables()) {
            trackable.trackEvent(action, label);
        }
    }

    private synchronized List<Trackable> getActiveTrackables() {
        // A fresh copy, so a register during delivery does not disturb the loops that iterate it.
        List<Trackable> active = new ArrayList<>();
        for (Trackable trackable : trackables) {
            // Example: with limiting on, a trackable whose canBeLimited() is true is left out;
            // with limiting off, every trackable is included.
            if (!trackingLimited || !trackable.canBeLimited()) {
                active.add(trackable);
            }
        }
        return active;
    }
}
