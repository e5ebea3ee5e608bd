package com.optimizely;

/**
 * Version of the bundled SDK part.
 */
public class Build {

    private Build() {
    }

    public static String sdkVersion() {
        return "1.0";
    }
}
