/*
 * Counts a device as a tablet when its smallest screen width, which does not change with
 * orientation, is at least 600dp.
 */
package com.cydanix.commons.utils;

import android.content.Context;

public class TabletUtils {

    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    public static boolean isInTabletMode(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP;
    }
}
