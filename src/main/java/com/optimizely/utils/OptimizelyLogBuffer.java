package com.optimizely.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the SDK's goal and error lines in memory.
 */
public class OptimizelyLogBuffer {

    private final List<String> lines = new ArrayList<>();

    public synchronized void goal(String line) {
        lines.add("GOAL " + line);
    }

    public synchronized void error(String line) {
        lines.add("ERROR " + line);
    }
}
