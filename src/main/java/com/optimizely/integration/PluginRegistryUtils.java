package com.optimizely.integration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Names of plugin dimensions: the base name is the dimension's "name", the full name is
 * "pluginId:name".
 */
public class PluginRegistryUtils {

    private PluginRegistryUtils() {
    }

    public static String getFullDimName(JSONObject dimension) throws JSONException {
        return dimension.getString("plugin_id") + ":" + getBaseDimName(dimension);
    }

    public static String getBaseDimName(JSONObject dimension) throws JSONException {
        return dimension.getString("name");
    }
}
