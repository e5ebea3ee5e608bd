/*
 * Decides audience membership by finding each condition id among the data file's dimensions and
 * running the evaluator the factory gives for it. Every condition must match, so an empty
 * condition list matches any user.
 */
package com.optimizely.Audiences;

import com.optimizely.Optimizely;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Decides whether the user is in an audience: each dimension of its conditions (a list of dimension
 * ids) must match.
 */
public class OptimizelyAudiencesManager {

    private final Optimizely optimizely;
    private final DimensionsEvaluatorFactory evaluators;

    public OptimizelyAudiencesManager(Optimizely optimizely, DimensionsEvaluatorFactory evaluators) {
        this.optimizely = optimizely;
        this.evaluators = evaluators;
    }

    public boolean checkUserForAudience(String audienceId, Map<String, Map<String, Object>> audiences) {
        Map<String, Object> audience = audiences.get(audienceId);
        // An unknown audience id, or "conditions" that are not a JSONArray, mean the user is not
        // in the audience.
        if (audience == null || !(audience.get("conditions") instanceof JSONArray)) {
            return false;
        }
        JSONArray conditions = (JSONArray) audience.get("conditions");
        JSONArray dimensions = optimizely.getOptimizelyData().getSection("dimensions");
        for (int i = 0; i < conditions.length(); i++) {
            JSONObject dimension = find(dimensions, conditions.optString(i));
            // A condition naming a dimension the data file lacks fails the whole audience rather
            // than being skipped.
            if (dimension == null || !evaluators.evaluatorFor(dimension).evaluate(dimension)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Linear scan that returns the first entry whose "id" equals the given id, or null when none
     * does.
     */
    static JSONObject find(JSONArray entries, String id) {
        for (int i = 0; i < entries.length(); i++) {
            if (id.equals(entries.optJSONObject(i).optString("id"))) {
                return entries.optJSONObject(i);
            }
        }
        return null;
    }
}
