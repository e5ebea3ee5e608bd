package com.optimizely.Audiences;

/**
 * A dimension of the data file.
 */
public class OptimizelyDimension {

    public final String id;
    public final String name;

    OptimizelyDimension(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
