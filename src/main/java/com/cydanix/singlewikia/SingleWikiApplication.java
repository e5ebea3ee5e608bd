package com.cydanix.singlewikia;

import com.cydanix.abtests.OptimizelyApiToken;
import com.cydanix.library.BaseApplication;
import com.cydanix.singlewikia.util.EventTrackerHelper;
import com.optimizely.Optimizely;

/**
 * The single-wiki app: registers the trackers and starts the A/B SDK on start.
 */
public class SingleWikiApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        EventTrackerHelper.registerTrackers(this);
        Optimizely.startOptimizelyAsync(OptimizelyApiToken.PRODUCTION, this, null);
    }
}
