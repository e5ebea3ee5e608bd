/*
 * Answers A/B test variable lookups by key, first from in-memory forced overrides and otherwise
 * from Optimizely with the caller's default. Forced values live in static maps shared by the whole
 * process, so an override applies to every later lookup of that key.
 */
package com.cydanix.abtests;

import com.optimizely.Optimizely;

import java.util.HashMap;
import java.util.Map;

public class AbVariablesProvider {

    private static Map<String, Boolean> forcedBooleans = new HashMap<>();
    private static Map<String, String> forcedStrings = new HashMap<>();

    private AbVariablesProvider() { }

    public static boolean booleanForKey(String key, boolean defaultValue) {

        if (forcedBooleans.containsKey(key)) {
            return forcedBooleans.get(key);
        } else {
            return Optimizely.booleanForKey(key, defaultValue).get();
        }
    }

    public static String stringForKey(String key, String defaultValue) {
        if (forcedStrings.containsKey(key)) {
            return forcedStrings.get(key);
        } else {
            return Optimizely.stringForKey(key, defaultValue).get();
        }

    }

    /**
     * Putting the same key again replaces the earlier forced value, and the default is then never
     * passed on to Optimizely for that key.
     */
    public static void addForcedBoolean(String key, boolean value) {
        forcedBooleans.put(key, value);
    }

    public static void addForcedString(String key, String value) {
        forcedStrings.put(key, value);
    }

}
