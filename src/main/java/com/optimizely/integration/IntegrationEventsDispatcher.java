/*
 * Keeps a list of event listeners and calls each one, in the order they were added and on the
 * calling thread, when the SDK reports that it started or failed to start. The static
 * getStateForExperiment sums up an experiment for integrations as a visited flag and a state
 * string.
 */
package com.optimizely.integration;

import android.support.annotation.Nullable;

import com.optimizely.Core.OptimizelyData;
import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.Optimizely;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the SDK's start events to the registered listeners.
 */
public class IntegrationEventsDispatcher {

    private final Optimizely optimizely;
    /**
     * Copy-on-write, so listeners may be added or removed during a send, which sees the list as it
     * was when the send began.
     */
    private final List<OptimizelyEventListener> listeners = new CopyOnWriteArrayList<>();

    public IntegrationEventsDispatcher(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    public static OptimizelyExperimentData getStateForExperiment(OptimizelyData data, OptimizelyExperiment experiment) {
        OptimizelyExperimentData experimentData = new OptimizelyExperimentData();
        experimentData.visitedEver = data.wasVisited(experiment);
        // Inactive wins: an inactive experiment is disabled even if it has a variation, an active
        // one with a variation is running, and an active one without a variation is not running.
        experimentData.state = !experiment.isActive() ? "optimizelyExperimentDataStateDisabled"
                : experiment.getActiveVariation() != null ? "optimizelyExperimentDataStateRunning"
                : "optimizelyExperimentDataStateNotRunning";
        return experimentData;
    }

    public void addListener(@Nullable OptimizelyEventListener listener) {
        // Null and already-added listeners (compared with equals) are ignored, so each listener is
        // called once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OptimizelyEventListener listener) {
        listeners.remove(listener);
    }

    public void sendOptimizelyStarted() {
        for (OptimizelyEventListener listener : listeners) {
            listener.onOptimizelyStarted();
        }
    }

    public void sendOptimizelyFailedToStart(String reason) {
        for (OptimizelyEventListener listener : listeners) {
            listener.onOptimizelyFailedToStart(reason);
        }
    }
}
