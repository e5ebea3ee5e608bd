package com.cydanix.singlewikia;

import com.cydanix.library.BaseApplication;
import com.cydanix.singlewikia.util.EventTrackerHelper;

/**
 * The single-wiki app: registers the trackers on start.
 */
public class SingleWikiApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        EventTrackerHelper.registerTrackers(this);
    }
}
