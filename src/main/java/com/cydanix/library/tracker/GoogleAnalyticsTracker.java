/*
 * Base tracker whose subclasses supply a config XML resource and an event category. Each event is
 * written as an info log line holding the tracking id, the beacon id, the category, the action and
 * the label. The tracking id is read from the config on first use and cached.
 */
package com.cydanix.library.tracker;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.cydanix.tracker.EventTracker;
import com.cydanix.tracker.Trackable;

import org.xmlpull.v1.XmlPullParser;

/**
 * Analytics tracker: records each event as a hit of the property named in its config
 * ({@code ga_trackingId}), under its event category, with the beacon id as client id.
 */
public abstract class GoogleAnalyticsTracker extends Trackable {

    private static final String TAG = "GoogleAnalytics";

    private final Context context;
    private String trackingId;

    public GoogleAnalyticsTracker(Context context) {
        // Keeps the application context so the tracker does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public abstract int getConfigResId();

    public abstract String getEventCategoryName();

    @Override
    public void trackEvent(String action, String label) {
        Log.i(TAG, "tid=" + getTrackingId() + " cid=" + EventTracker.get().getBeaconId()
                + " ec=" + getEventCategoryName() + " ea=" + action + " el=" + label);
    }

    /**
     * Synchronized so that concurrent events parse the config only once. It scans for the first
     * start tag whose name attribute is ga_trackingId and takes that tag's text. On a read error,
     * or when no such tag exists, the id stays null and the next call parses again.
     */
    private synchronized String getTrackingId() {
        if (trackingId == null) {
            XmlResourceParser parser = context.getResources().getXml(getConfigResId());
            try {
                while (trackingId == null && parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() == XmlPullParser.START_TAG
                            && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                        trackingId = parser.nextText();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Can't read the tracker config", e);
            } finally {
                parser.close();
            }
        }
        return trackingId;
    }
}
