package com.optimizely.integration;

/**
 * Told when the SDK has started or could not start.
 */
public interface OptimizelyEventListener {

    void onOptimizelyStarted();

    void onOptimizelyFailedToStart(String reason);
}
