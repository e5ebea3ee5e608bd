/*
 * Static helper that tells whether any activity can handle a given intent.
 */
package com.cydanix.library.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class PackageManagerUtils {

    private PackageManagerUtils() {
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, as implicit
        // starts need.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
