/*
 * Builds records for the SDK's own metrics (start outcome, errors, data file wait) and wraps each
 * one in a save intent for the upload service's "ts" queue. Each record carries the metric name, a
 * value and the current time.
 */
package com.optimizely.LogAndEvent;

import android.content.Intent;
import android.support.annotation.Nullable;

import com.optimizely.Optimizely;
import com.optimizely.OptlyIoService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues the SDK's own metrics (start outcome, errors, data file wait) for upload.
 */
public class OptimizelyTimeSeriesEventsManager {

    public enum OptimizelyTimeSeriesMetric {
        START_SUCCESS,
        START_FAILED,
        NO_RUNNING_EXP,
        ERROR_OCCURRED,
        WAIT_FOR_DATA_FILE
    }

    /**
     * The schedule action flushes this queue whatever the running mode.
     */
    public static final String QUEUE = "ts";

    private final Optimizely optimizely;
    private final OptimizelyDataStore dataStore;

    public OptimizelyTimeSeriesEventsManager(Optimizely optimizely, OptimizelyDataStore dataStore) {
        this.optimizely = optimizely;
        this.dataStore = dataStore;
    }

    @Nullable
    public Intent buildTsEventIntent(OptimizelyTimeSeriesMetric metric) {
        // Counter form that records one occurrence with the value 1.
        return buildTsEventIntent(metric, 1);
    }

    @Nullable
    public Intent buildTsEventIntent(OptimizelyTimeSeriesMetric metric, long value) {
        try {
            JSONObject record = new JSONObject().put("metric", metric.name()).put("value", value)
                    .put("time", System.currentTimeMillis());
            return OptlyIoService.getSaveIntent(optimizely.getCurrentContext(), QUEUE, record.toString());
        } catch (JSONException e) {
            // Null on a JSON failure, so callers must handle a missing intent.
            return null;
        }
    }
}
