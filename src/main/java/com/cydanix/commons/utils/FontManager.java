/*
 * Returns the system's medium sans-serif typeface by family name; the context goes unused.
 */
package com.cydanix.commons.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {

    private FontManager() {
    }

    public static Typeface getMediumTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }
}
