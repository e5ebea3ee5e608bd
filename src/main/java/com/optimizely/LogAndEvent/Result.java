package com.optimizely.LogAndEvent;

/**
 * Outcome of an SDK operation; false until resolved.
 */
public class Result<T> {

    private volatile boolean success;

    public void resolve(boolean success, T value) {
        this.success = success;
    }

    public boolean getSuccess() {
        return success;
    }
}
