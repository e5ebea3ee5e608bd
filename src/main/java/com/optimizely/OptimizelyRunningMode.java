package com.optimizely;

/**
 * How the SDK runs: NORMAL serves experiments, EDIT connects to the editor, PREVIEW shows chosen variations.
 */
public enum OptimizelyRunningMode {
    NORMAL,
    EDIT,
    PREVIEW
}
