/*
 * Turns a user's custom and revenue events into JSON records and wraps each one in a save intent
 * for the upload service's "events" queue. goalsData finds the ids of the data file's goals that
 * match an event name, and the caller passes them to buildCustomEventIntent. Both builders share
 * one path that stamps the record with the user id, running variations, custom tags and time, and
 * returns the intent rather than starting it.
 */
package com.optimizely.LogAndEvent;

import android.content.Intent;
import android.support.annotation.Nullable;

import com.optimizely.Optimizely;
import com.optimizely.OptlyIoService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the user's conversion events: the goals they count for, the user, the user's variations and
 * the custom tags.
 */
public class OptimizelyEventsManager {

    public enum OptimizelyEventType {
        CUSTOM_EVENT
    }

    /**
     * Queue name shared with the upload service, which flushes this queue on a schedule only in
     * normal running mode.
     */
    public static final String QUEUE = "events";

    private final Optimizely optimizely;
    private final OptimizelyDataStore dataStore;

    public OptimizelyEventsManager(Optimizely optimizely, OptimizelyDataStore dataStore) {
        this.optimizely = optimizely;
        this.dataStore = dataStore;
    }

    /**
     * Ids of the data file's goals that count the event.
     */
    public List<String> goalsData(String actionName, OptimizelyEventType type) {
        List<String> goals = new ArrayList<>();
        JSONArray entries = optimizely.getOptimizelyData().getSection("goals");
        for (int i = 0; i < entries.length(); i++) {
            // Exact, case-sensitive comparison with each goal's "event" string; a name with no
            // match gives an empty list.
            if (actionName.equals(entries.optJSONObject(i).optString("event"))) {
                goals.add(entries.optJSONObject(i).optString("id"));
            }
        }
        return goals;
    }

    @Nullable
    public Intent buildCustomEventIntent(String actionName, List<String> goals) {
        // The goal ids go in as a JSON array, which is empty when no goal matched.
        return build(OptimizelyEventType.CUSTOM_EVENT.name(), "event", actionName, "goals", new JSONArray(goals));
    }

    @Nullable
    public Intent buildRevenueEventIntent(int revenueInCents, @Nullable String description) {
        // Revenue is stored as whole cents; org.json drops a key that is put with a null value, so
        // a null description leaves that key out.
        return build("REVENUE", "revenue", revenueInCents, "description", description);
    }

    @Nullable
    private Intent build(String type, String key, Object value, String otherKey, Object otherValue) {
        // With recording off no record is built and callers get null, the same result as a JSON
        // failure.
        if (!optimizely.isEventRecordingEnabled()) {
            return null;
        }
        JSONObject event;
        try {
            event = new JSONObject().put("type", type).put(key, value).put(otherKey, otherValue)
                    .put("user_id", optimizely.instanceGetUserId(optimizely.getCurrentContext()))
                    .put("variations", new JSONObject(optimizely.getOptimizelyData().getRunningVariations()))
                    .put("tags", new JSONObject(optimizely.getOptimizelyData().getCustomTags()))
                    .put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            return null;
        }
        // Only builds the intent; the record reaches the store when the caller starts the service
        // with it.
        return OptlyIoService.getSaveIntent(optimizely.getCurrentContext(), QUEUE, event.toString());
    }
}
