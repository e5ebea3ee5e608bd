package com.optimizely.Core;

import android.support.annotation.Nullable;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.optimizely.EditorModule;
import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.JSON.OptimizelyVariation;
import com.optimizely.Optimizely;
import com.optimizely.ViewModule;

/**
 * Assigns a user to a variation of an experiment. The same user always lands in the same variation:
 * a hash of the user id and experiment id gives a point in [0, 10000) and the variations' traffic
 * shares, in order, cover that range; a point past their sum leaves the user out of the experiment.
 */
public class OptimizelyBucketing {

    public static final int MAX_TRAFFIC = 10000;

    private final Optimizely optimizely;
    @Nullable private ViewModule viewModule;
    @Nullable private EditorModule editorModule;

    public OptimizelyBucketing(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    @Nullable
    public OptimizelyVariation bucketUser(OptimizelyExperiment experiment, String userId) {
        int point = Math.abs(Hashing.murmur3_32_fixed()
                .hashString(userId + experiment.getExperimentId(), Charsets.UTF_8).asInt() % MAX_TRAFFIC);
        int end = 0;
        for (OptimizelyVariation variation : experiment.getVariations()) {
            end += variation.getTraffic();
            if (point < end) {
                return variation;
            }
        }
        return null;
    }

    public void setViewModule(ViewModule viewModule) {
        this.viewModule = viewModule;
    }

    public void setEditorModule(EditorModule editorModule) {
        this.editorModule = editorModule;
    }
}
