package com.cydanix.commons.ui.webfragment;

import android.webkit.JavascriptInterface;

import com.cydanix.tracker.EventTracker;

/**
 * Lets the loaded page's JavaScript track events: {@code MobileTracking.trackEvent(action, label)}.
 */
public class WebTrackingInterface {

    @JavascriptInterface
    public void trackEvent(String action, String label) {
        EventTracker.get().trackEvent(action, label);
    }
}
