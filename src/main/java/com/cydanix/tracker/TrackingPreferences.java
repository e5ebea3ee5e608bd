/*
 * Persists one beacon id and the time it was recorded in a private shared-preferences file. The
 * two are written as a pair and read back separately.
 */
package com.cydanix.tracker;

import android.content.Context;
import android.content.SharedPreferences;

public class TrackingPreferences {

    private static final String PREFERENCES_NAME = "tracking";
    private static final String KEY_BEACON_ID = "beacon_id";
    private static final String KEY_BEACON_TIMESTAMP = "beacon_timestamp";

    private final SharedPreferences preferences;

    public TrackingPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Both keys change in one edit. The apply call updates the in-memory values at once and writes
     * the file in the background.
     */
    public void setBeaconValue(String beaconId, long timestamp) {
        preferences.edit().putString(KEY_BEACON_ID, beaconId).putLong(KEY_BEACON_TIMESTAMP, timestamp).apply();
    }

    public String getBeaconId() {
        return preferences.getString(KEY_BEACON_ID, null);
    }

    /**
     * This returns 0 when no beacon was ever stored, which matches a null from getBeaconId.
     */
    public long getBeaconTimestamp() {
        return preferences.getLong(KEY_BEACON_TIMESTAMP, 0);
    }
}
