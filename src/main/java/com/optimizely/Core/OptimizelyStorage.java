/*
 * Wraps a SharedPreferences file. Every write commits synchronously on the calling thread before
 * returning.
 */
package com.optimizely.Core;

import android.content.SharedPreferences;

/**
 * The SDK's persistent key/value store.
 */
public class OptimizelyStorage {

    private final SharedPreferences preferences;

    /**
     * Package-private, so instances come from the storage factory.
     */
    OptimizelyStorage(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Clears every key in the file, including attribute values and visited-experiment markers kept
     * under their own prefixes.
     */
    public void clearAll() {
        preferences.edit().clear().commit();
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
