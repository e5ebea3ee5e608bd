package com.optimizely.Core;

import android.content.Context;

import com.optimizely.Optimizely;
import com.optimizely.crashreporting.OptimizelyUncaughtExceptionHandler;
import com.optimizely.utils.VersionResolver;

public class OptimizelyUtils {

    private OptimizelyUtils() {
    }

    /**
     * An app installed by a store has an installer package; a development install has none.
     */
    public static boolean isAppStoreApp(Context context) {
        return context != null
                && context.getPackageManager().getInstallerPackageName(context.getPackageName()) != null;
    }

    /**
     * True when the SDK crashed in this version of the app on this device.
     */
    public static boolean isDisabled(Optimizely optimizely, VersionResolver versionResolver) {
        String crashedVersion = OptimizelyStorageFactory.getStorageInstance(optimizely.getCurrentContext())
                .getString(OptimizelyUncaughtExceptionHandler.CRASHED_VERSION_KEY, null);
        return crashedVersion != null && crashedVersion.equals(versionResolver.getAppVersion());
    }
}
