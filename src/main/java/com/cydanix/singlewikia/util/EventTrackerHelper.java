package com.cydanix.singlewikia.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.cydanix.singlewikia.R;
import com.cydanix.tracker.EventTracker;

public class EventTrackerHelper {

    /**
     * Stored in default shared preferences, so other code can read the same key, for example a
     * settings toggle.
     */
    private static final String KEY_LIMIT_TRACKING = "limit_tracking";

    private EventTrackerHelper() {
        //Util class
    }

    /**
     * Registers only trackers that report canBeLimited.
     */
    public static void registerLimitableReleaseTrackers(Context context) {
        EventTracker.get().register(new INFOnlineTracker(context, context.getString(R.string.infonline_offer_id)));
    }

    public static boolean isTrackingLimited(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_LIMIT_TRACKING, false);
    }

    public static void setTrackingLimited(Context context, boolean isLimited) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_LIMIT_TRACKING, isLimited).apply();
    }
}
