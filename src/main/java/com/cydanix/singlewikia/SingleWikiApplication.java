package com.cydanix.singlewikia;

import com.cydanix.api.model.config.WikiConfigurationResponse;
import com.cydanix.library.BaseApplication;
import com.cydanix.singlewikia.module.ConfigHelper;
import com.cydanix.singlewikia.util.EventTrackerHelper;

import rx.Observer;

/**
 * The single-wiki app: registers the trackers and refreshes the wiki's configuration on start.
 */
public class SingleWikiApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        EventTrackerHelper.registerTrackers(this);
        // The last kept configuration stays in use when the server cannot be reached.
        new ConfigHelper(this).refreshConfiguration().subscribe(new Observer<WikiConfigurationResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(WikiConfigurationResponse response) {
            }
        });
    }
}
