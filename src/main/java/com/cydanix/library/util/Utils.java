/*
 * Static helpers that pick the sign-in screens' orientation and check whether a fragment is still
 * attached to its activity.
 */
package com.cydanix.library.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;

import com.cydanix.commons.utils.TabletUtils;

public class Utils {

    private Utils() {
    }

    /** The orientation the sign-in screens keep: any on tablets, portrait on phones. */
    public static int getOrientation(Context context) {
        return TabletUtils.isInTabletMode(context)
                ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public static boolean isFragmentAdded(Fragment fragment) {
        // Returns false for null, for a fragment not added, or for one whose getActivity() is
        // null, so a true result means the activity can be used.
        return fragment != null && fragment.isAdded() && fragment.getActivity() != null;
    }
}
