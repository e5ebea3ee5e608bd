package com.cydanix.singlewikia;

import android.content.Intent;

import com.cydanix.abtests.OptimizelyApiToken;
import com.cydanix.library.BaseApplication;
import com.cydanix.library.service.ResourcesIntentService;
import com.cydanix.singlewikia.util.EventTrackerHelper;
import com.optimizely.Optimizely;

/**
 * The single-wiki app: registers the trackers, starts the A/B SDK and the daily resources refresh on start.
 */
public class SingleWikiApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        EventTrackerHelper.registerTrackers(this);
        Optimizely.startOptimizelyAsync(OptimizelyApiToken.PRODUCTION, this, null);
        startService(new Intent(this, ResourcesIntentService.class));
    }
}
