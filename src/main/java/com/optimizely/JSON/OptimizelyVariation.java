package com.optimizely.JSON;

import org.json.JSONObject;

/**
 * One variation of an experiment: its share of the traffic (in 1/10000) and its variable values.
 */
public class OptimizelyVariation {

    final String variationId;
    final int traffic;
    final JSONObject variables;

    OptimizelyVariation(JSONObject json) {
        variationId = json.optString("id");
        traffic = json.optInt("traffic");
        variables = json.has("variables") ? json.optJSONObject("variables") : new JSONObject();
    }

    public String getVariationId() {
        return variationId;
    }

    public int getTraffic() {
        return traffic;
    }

    public Object getVariable(String key) {
        return variables.opt(key);
    }
}
