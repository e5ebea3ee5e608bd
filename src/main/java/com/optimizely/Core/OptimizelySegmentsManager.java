package com.optimizely.Core;

import com.optimizely.Optimizely;

/**
 * Segments of the user; the app's data files define none, so it only keeps the SDK it belongs to.
 */
public class OptimizelySegmentsManager {

    private final Optimizely optimizely;

    public OptimizelySegmentsManager(Optimizely optimizely) {
        this.optimizely = optimizely;
    }
}
