/*
 * Opens the SDK's private preference file and wraps it in a new storage object on every call. All
 * these objects read and write the same file.
 */
package com.optimizely.Core;

import android.content.Context;

public class OptimizelyStorageFactory {

    private static final String PREFERENCES_NAME = "com.optimizely";

    private OptimizelyStorageFactory() {
    }

    public static OptimizelyStorage getStorageInstance(Context context) {
        return new OptimizelyStorage(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
    }
}
