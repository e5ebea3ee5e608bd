/*
 * Reads the host app's version name from the package manager, using the context the SDK object
 * currently holds, and answers "unknown" when the package lookup fails.
 */
package com.optimizely.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.optimizely.Optimizely;

/**
 * Resolves the version of the app the SDK runs in.
 */
public class VersionResolver {

    private final Optimizely optimizely;

    public VersionResolver(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    public String getAppVersion() {
        Context context = optimizely.getCurrentContext();
        try {
            // String.valueOf turns a null versionName into the text "null", not into null.
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }
}
