/*
 * Holds plugins and their configurations, both keyed by id, and starts a plugin by passing it its
 * configuration. A plugin registered without delay starts at once, but only if its configuration
 * is already known. Delayed plugins wait in a list until startDelayedPlugins runs. Configurations
 * come from enablePlugin or from the data file's "plugins" section through loadPluginConfigs, and
 * a plugin started before its configuration arrives is skipped.
 */
package com.optimizely.integration;

import android.support.annotation.Nullable;

import com.optimizely.Optimizely;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registered plugins and their configurations. A plugin runs once it has a configuration, from the
 * app (whitelist) or from the data file, and the SDK is active.
 */
public class PluginRegistry {

    private final Optimizely optimizely;
    private final Map<String, OptimizelyPlugin> plugins = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    /**
     * A plain list, guarded by the synchronized register and start-delayed methods.
     */
    private final List<OptimizelyPlugin> delayed = new ArrayList<>();

    public PluginRegistry(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    public synchronized void registerPlugin(OptimizelyPlugin plugin, boolean startDelayed) {
        // A second plugin with the same id replaces the first one in the map.
        plugins.put(plugin.getPluginId(), plugin);
        if (startDelayed) {
            delayed.add(plugin);
        } else {
            start(plugin);
        }
    }

    public void enablePlugin(String pluginId, @Nullable JSONObject config) {
        // A null config becomes an empty object, so the plugin still counts as enabled; a later
        // call for the same id replaces the earlier config.
        configs.put(pluginId, config != null ? config : new JSONObject());
    }

    public void loadPluginConfigs() {
        JSONArray entries = optimizely.getOptimizelyData().getSection("plugins");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            enablePlugin(entry.optString("id"), entry.optJSONObject("config"));
        }
    }

    public synchronized void startDelayedPlugins() {
        for (OptimizelyPlugin plugin : delayed) {
            start(plugin);
        }
        // Cleared after starting, so a second call does not start the same plugins again.
        delayed.clear();
    }

    @Nullable
    public OptimizelyPlugin getPluginForDimension(String fullDimName) {
        // The id is the text before the first colon, so "geo:country" gives "geo"; with no colon
        // indexOf returns -1, which is clamped to 0 and gives the empty id.
        String pluginId = fullDimName.substring(0, Math.max(0, fullDimName.indexOf(':')));
        // A registered plugin that has no configuration is not returned.
        return configs.containsKey(pluginId) ? plugins.get(pluginId) : null;
    }

    private void start(OptimizelyPlugin plugin) {
        JSONObject config = configs.get(plugin.getPluginId());
        if (config != null) {
            plugin.start(config);
        }
    }
}
