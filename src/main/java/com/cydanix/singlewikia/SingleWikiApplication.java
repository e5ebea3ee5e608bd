package com.cydanix.singlewikia;

import android.content.Intent;

import com.cydanix.abtests.OptimizelyApiToken;
import com.cydanix.discussions.action.DiscussionActionManager;
import com.cydanix.library.BaseApplication;
import com.cydanix.singlewikia.ui.discussions.SingleWikiDiscussionActionHandler;
import com.cydanix.library.service.ResourcesIntentService;
import com.cydanix.singlewikia.util.EventTrackerHelper;
import com.optimizely.Optimizely;

/**
 * The single-wiki app: registers the trackers, hands the discussions their actions, starts the A/B SDK and the daily
 * resources refresh on start.
 */
public class SingleWikiApplication extends BaseApplication {

    /** The discussions take their handler once per process (a test may create the Application again). */
    private static boolean discussionActionsHandled;

    @Override
    public void onCreate() {
        super.onCreate();
        EventTrackerHelper.registerTrackers(this);
        if (!discussionActionsHandled) {
            DiscussionActionManager.init(new SingleWikiDiscussionActionHandler());
            discussionActionsHandled = true;
        }
        Optimizely.startOptimizelyAsync(OptimizelyApiToken.PRODUCTION, this, null);
        startService(new Intent(this, ResourcesIntentService.class));
    }
}
