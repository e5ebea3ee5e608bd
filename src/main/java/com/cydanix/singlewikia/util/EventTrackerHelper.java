/*
 * Sets up the app's event tracking. It also keeps the user's limit-tracking choice in default
 * shared preferences and applies that choice to the shared EventTracker, both at registration and
 * whenever the choice changes.
 */
package com.cydanix.singlewikia.util;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.google.common.base.Strings;
import com.cydanix.singlewikia.R;
import com.cydanix.singlewikia.app.CrossPlatformGoogleAnalyticsTracker;
import com.cydanix.tracker.EventTracker;

import java.util.UUID;

public class EventTrackerHelper {

    private static final String KEY_LIMIT_TRACKING = "limit_tracking";

    private EventTrackerHelper() {
        //Util class
    }

    /**
     * Called once by the Application: registers the trackers, hands them every activity's
     * lifecycle, and sets the beacon id, created on the first start and kept after.
     */
    public static void registerTrackers(Application application) {
        EventTracker eventTracker = EventTracker.get();
        // The limit flag is applied before any tracker is registered. It defaults to false when
        // the user has never set it.
        eventTracker.setTrackingLimited(isTrackingLimited(application));
        eventTracker.registerActivityLifecycle(application);
        eventTracker.register(new CrossPlatformGoogleAnalyticsTracker(application));
        registerLimitableReleaseTrackers(application);
        // A new random UUID is stored only when synchronization finds no id in either store.
        // storeBeaconId also sets that new id on the tracker.
        if (Strings.isNullOrEmpty(BeaconIdUtils.getAndSynchronizeStoredBeaconId(application))) {
            BeaconIdUtils.storeBeaconId(application, UUID.randomUUID().toString());
        }
        // Reads and synchronizes the stores again, so an id that already existed reaches the
        // tracker as well.
        BeaconIdUtils.setBeaconIdIfExists(application);
    }

    public static void registerLimitableReleaseTrackers(Context context) {
        EventTracker.get().register(new INFOnlineTracker(context, context.getString(R.string.infonline_offer_id)));
    }

    public static boolean isTrackingLimited(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_LIMIT_TRACKING, false);
    }

    public static void setTrackingLimited(Context context, boolean isLimited) {
        // apply() writes the preference asynchronously, while the tracker is switched at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_LIMIT_TRACKING, isLimited).apply();
        EventTracker.get().setTrackingLimited(isLimited);
    }
}
