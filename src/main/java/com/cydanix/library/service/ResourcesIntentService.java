/*
 * Background service that refreshes the locally stored CSS and JS files at most once a day. For
 * each intent it compares the saved refresh time with one day. When a refresh is due, a resource
 * request runs on the service's worker thread. If it returns a non-empty URL that differs from
 * the stored one, the asset at that URL is fetched, and its style and first script are written to
 * internal files. The URL and the refresh time are saved to the default shared preferences only
 * after both files are written, and failures of the first request are logged to Crashlytics.
 */
package com.cydanix.library.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.cydanix.api.exception.ParseResponseException;
import com.cydanix.api.model.Asset;
import com.cydanix.api.request.AssetRequest;
import com.cydanix.api.request.ResourceRequest;
import com.cydanix.api.response.ResourceResponse;
import com.cydanix.commons.utils.FileUtils;
import com.cydanix.tracker.logger.CrashlyticsLogger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Service refreshes local CSS and JS resources
 */

public class ResourcesIntentService extends IntentService {

    private static final String TAG = ResourcesIntentService.class.getCanonicalName();
    /**
     * One day, which is 86,400,000 ms.
     */
    private static final long MIN_REFRESH_TIME = TimeUnit.DAYS.toMillis(1);
    private static final String RESOURCE_REFRESH_TIME = "resource_refresh_time";
    private static final String RESOURCE_URL_KEY = "resource_url";
    private static final String CSS_FILE = "GameGuides.css";
    private static final String SCRIPT_FILE = "GameGuides.js";
    private SharedPreferences preferences;

    public ResourcesIntentService() {
        super("ResourcesIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // When no time is stored, the default of 0 makes the difference huge, so the first intent
        // always refreshes.
        long lastCheck = preferences.getLong(RESOURCE_REFRESH_TIME, 0);
        // The comparison is strictly greater, so exactly one day after the last save does not yet
        // trigger a refresh.
        boolean shouldRefresh = (System.currentTimeMillis() - lastCheck) > MIN_REFRESH_TIME;
        if (shouldRefresh) {
            refreshResources();
        }
    }

    private void refreshResources() {
        Task.call(new ResourceRequest().callable())
                .onSuccess(new Continuation<ResourceResponse, Void>() {
                    @Override
                    public Void then(Task<ResourceResponse> task) {
                        String latestUrl = task.getResult().getUrl();
                        String currentUrl = preferences.getString(RESOURCE_URL_KEY, "");

                        // An empty URL never triggers a download and an unchanged one skips it. In
                        // both cases the refresh time stays as it was, so the next intent asks the
                        // server again.
                        boolean changedResource = !TextUtils.isEmpty(latestUrl) &&
                                !latestUrl.equals(currentUrl);

                        if (changedResource) {
                            // getResources calls AssetRequest.call() directly, so this
                            // continuation blocks until the asset arrives and the files are
                            // written.
                            getResources(latestUrl);
                        }

                        return null;
                    }
                }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                // Faults from the resource request skip the onSuccess block and show up here.
                // Exceptions caught inside getResources never reach this point.
                if (task != null && task.isFaulted()) {
                    CrashlyticsLogger.log(TAG, "Wrong response from the server", task.getError());
                }
                return null;
            }
        });
    }

    private void getResources(String resourceUrl) {
        try {
            Asset resourcesData = new AssetRequest(resourceUrl).call();
            FileUtils.saveInternalFile(this, CSS_FILE, resourcesData.getStyle());
            FileUtils.saveInternalFile(this, SCRIPT_FILE, resourcesData.getScripts().get(0));
            // The URL and time are stored only after both files are saved, so an exception from
            // either write leaves the old URL in place and the download is tried again on a later
            // check.
            saveResourceUrl(resourceUrl);
        } catch (ParseResponseException | IOException exception) {
            // Parse and I/O failures here go only to the local log, not to Crashlytics like
            // request faults.
            Log.e(TAG, "Exception while loading resources", exception);
        }
    }

    /**
     * Both keys are written through one editor and applied together, so the URL and its refresh
     * time never get out of step.
     */
    private void saveResourceUrl(String resourceUrl) {
        PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                .edit()
                .putString(RESOURCE_URL_KEY, resourceUrl)
                .putLong(RESOURCE_REFRESH_TIME, System.currentTimeMillis())
                .apply();
    }
}
