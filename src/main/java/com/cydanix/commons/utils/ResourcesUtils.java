/*
 * Resolves a theme dimension attribute into whole pixels for the current display.
 */
package com.cydanix.commons.utils;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.util.TypedValue;

public class ResourcesUtils {

    private ResourcesUtils() {
    }

    /**
     * The theme's dimension attribute in pixels, 0 when the theme lacks it.
     */
    public static int getPixelSizeFromAttribute(Context context, @AttrRes int attribute) {
        TypedValue value = new TypedValue();
        // The final true resolves references, so an attribute that points to a dimen resource
        // yields that resource's value. A value of 16dp at density 2 gives 32.
        if (context.getTheme().resolveAttribute(attribute, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
