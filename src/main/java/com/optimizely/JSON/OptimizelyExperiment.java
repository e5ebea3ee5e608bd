/*
 * Parses one experiment entry of the data file into its id, flags, audience ids and variations. It
 * also tracks the user's assigned variation together with a state string. The initial state
 * follows the flags, and assigning a variation later moves it to running or excluded.
 */
package com.optimizely.JSON;

import android.support.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One experiment of the data file.
 */
public class OptimizelyExperiment {

    public static final String STATE_PENDING = "ExperimentStatePending";
    public static final String STATE_RUNNING = "ExperimentStateRunning";
    public static final String STATE_EXCLUDED = "ExperimentStateExcluded";
    public static final String STATE_DISABLED = "ExperimentStateDisabled";

    private final String experimentId;
    private final boolean active;
    private final boolean manual;
    /**
     * A missing or non-array "audiences" or "variations" leaves these lists empty. The data
     * manager treats an empty audience list as no targeting.
     */
    private final List<String> audienceIds = new ArrayList<>();
    private final List<OptimizelyVariation> variations = new ArrayList<>();
    @Nullable private OptimizelyVariation activeVariation;
    private String state;

    public OptimizelyExperiment(JSONObject json) {
        experimentId = json.optString("id");
        active = json.optBoolean("active");
        manual = json.optBoolean("manual");
        JSONArray audiences = json.optJSONArray("audiences");
        for (int i = 0; audiences != null && i < audiences.length(); i++) {
            audienceIds.add(audiences.optString(i));
        }
        JSONArray variationsJson = json.optJSONArray("variations");
        for (int i = 0; variationsJson != null && i < variationsJson.length(); i++) {
            variations.add(new OptimizelyVariation(variationsJson.optJSONObject(i)));
        }
        // Inactive gives disabled. Active and manual gives pending until a variation is assigned.
        // Active and automatic starts as excluded until bucketing sets one; for example,
        // active=true with manual=false starts as excluded.
        state = !active ? STATE_DISABLED : manual ? STATE_PENDING : STATE_EXCLUDED;
    }

    @Nullable
    public OptimizelyVariation getActiveVariation() {
        return activeVariation;
    }

    /**
     * Any call replaces the initial state: null gives excluded, even for an inactive or pending
     * experiment, and a variation gives running.
     */
    public void setActiveVariation(@Nullable OptimizelyVariation activeVariation) {
        this.activeVariation = activeVariation;
        this.state = activeVariation != null ? STATE_RUNNING : STATE_EXCLUDED;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isManual() {
        return manual;
    }

    public String getState() {
        return state;
    }

    public String getExperimentId() {
        return experimentId;
    }

    /**
     * Returns the live list rather than a copy, so callers share it with this object.
     */
    public List<String> getAudienceIds() {
        return audienceIds;
    }

    public List<OptimizelyVariation> getVariations() {
        return variations;
    }

    /**
     * Compares ids exactly and returns the first match in data file order. It returns null when
     * the id, such as a forced one, names no variation of this experiment.
     */
    @Nullable
    public OptimizelyVariation getVariation(String variationId) {
        for (OptimizelyVariation variation : variations) {
            if (variation.variationId.equals(variationId)) {
                return variation;
            }
        }
        return null;
    }
}
