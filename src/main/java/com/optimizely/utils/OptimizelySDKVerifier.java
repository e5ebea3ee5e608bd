package com.optimizely.utils;

import com.optimizely.Optimizely;

/**
 * Reports, on development installs, that the SDK is installed for the project.
 */
public class OptimizelySDKVerifier {

    private OptimizelySDKVerifier() {
    }

    public static void verifySDKInstallation(String projectId, String sdkVersion, Optimizely optimizely) {
        optimizely.verboseLog("SDK Verifier", "Optimizely SDK %s is installed for project %s", sdkVersion, projectId);
    }
}
