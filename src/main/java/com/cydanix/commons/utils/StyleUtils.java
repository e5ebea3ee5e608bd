package com.cydanix.commons.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

import com.cydanix.commons.R;

import org.jetbrains.annotations.Nullable;

public class StyleUtils {

    private StyleUtils() {
    }

    /**
     * Tints a toolbar action icon in the action button colour.
     */
    public static void setActionButtonDrawableMask(Context context, @Nullable Drawable drawable) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(ContextCompat.getColor(context, R.color.action_button_mask),
                    PorterDuff.Mode.SRC_ATOP);
        }
    }

    /** Tints a drawable in the given colour. */
    public static void setColorMask(Context context, @Nullable Drawable drawable, @ColorRes int color) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
