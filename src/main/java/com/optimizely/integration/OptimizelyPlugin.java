package com.optimizely.integration;

import org.json.JSONObject;

/**
 * An add-on the data file can enable, which may also decide the user's dimensions.
 */
public interface OptimizelyPlugin {

    String getPluginId();

    void start(JSONObject config);

    boolean evaluateDimensions(String baseDimName, JSONObject dimension);
}
