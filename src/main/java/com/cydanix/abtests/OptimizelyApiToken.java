/*
 * Holds the Optimizely API token constants for the dev and production builds, and is never
 * instantiated.
 */
package com.cydanix.abtests;

public class OptimizelyApiToken {

    public static final String DEV = "YOUR_OPTIMIZELY_DEV_TOKEN";
    public static final String PRODUCTION = "YOUR_OPTIMIZELY_PRODUCTION_TOKEN";

    private OptimizelyApiToken() { }
}
