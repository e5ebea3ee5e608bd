package com.optimizely.Audiences;

/**
 * An attribute of the data file with the user's value.
 */
public class OptimizelyAttribute {

    public final String id;
    public final String apiName;
    public final String value;

    OptimizelyAttribute(String id, String apiName, String value) {
        this.id = id;
        this.apiName = apiName;
        this.value = value;
    }
}
