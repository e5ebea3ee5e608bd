package com.cydanix.commons.ui.lightbox;

import com.cydanix.tracker.EventTracker;

public class LightboxTrackerUtil {

    private LightboxTrackerUtil() {
    }

    public static void lightboxOpened(String context, String type) {
        EventTracker.get().trackEvent("lightbox-opened", context + "/" + type);
    }
}
