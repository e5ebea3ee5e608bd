// Stand-in for the INFOnline audience-measurement SDK's session (de.infonline.lib.IOLSession):
// keeps the session state and logs the events instead of sending them.
package de.infonline.lib;

import android.content.Context;
import android.util.Log;

public class IOLSession {

    private static final String TAG = "IOLSession";
    private static String offerId;
    private static int activeActivities;

    public static synchronized void initIOLSession(Context context, String offer, boolean debug) {
        offerId = offer;
    }

    public static synchronized void onActivityStart() {
        activeActivities++;
    }

    public static synchronized void onActivityStop() {
        activeActivities = Math.max(0, activeActivities - 1);
    }

    public static synchronized void logEvent(IOLEventType type, String comment, String state) {
        if (offerId != null) {
            Log.i(TAG, offerId + " " + type + " " + state + " " + comment + " active=" + activeActivities);
        }
    }
}
