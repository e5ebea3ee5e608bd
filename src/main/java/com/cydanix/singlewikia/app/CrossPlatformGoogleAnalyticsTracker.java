/*
 * Analytics tracker that supplies its own configuration XML resource and reports events under the
 * fixed category "CommunityApps", keeping all other behavior of GoogleAnalyticsTracker.
 */
package com.cydanix.singlewikia.app;

import android.content.Context;

import com.cydanix.library.tracker.GoogleAnalyticsTracker;
import com.cydanix.singlewikia.R;

public class CrossPlatformGoogleAnalyticsTracker extends GoogleAnalyticsTracker {
    public CrossPlatformGoogleAnalyticsTracker(Context context) {
        super(context);
    }

    @Override
    public int getConfigResId() {
        return R.xml.analytics_cross_platform;
    }

    @Override
    public String getEventCategoryName() {
        return "CommunityApps";
    }
}
