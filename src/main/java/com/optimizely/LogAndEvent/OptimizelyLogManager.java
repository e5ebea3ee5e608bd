package com.optimizely.LogAndEvent;

import android.content.Intent;
import android.support.annotation.Nullable;

import com.optimizely.Optimizely;
import com.optimizely.OptlyIoService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues the SDK's error logs for upload.
 */
public class OptimizelyLogManager {

    public static final String QUEUE = "logs";

    private final Optimizely optimizely;
    private final OptimizelyDataStore dataStore;

    public OptimizelyLogManager(Optimizely optimizely, OptimizelyDataStore dataStore) {
        this.optimizely = optimizely;
        this.dataStore = dataStore;
    }

    /**
     * The intent that queues the log line, or null when it is not to be sent.
     */
    @Nullable
    public Intent log(String category, String message, boolean shouldSend) {
        if (!shouldSend) {
            return null;
        }
        try {
            JSONObject record = new JSONObject().put("category", category).put("message", message)
                    .put("time", System.currentTimeMillis());
            return OptlyIoService.getSaveIntent(optimizely.getCurrentContext(), QUEUE, record.toString());
        } catch (JSONException e) {
            return null;
        }
    }
}
