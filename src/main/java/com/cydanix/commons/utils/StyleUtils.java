package com.cydanix.commons.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.view.Window;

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

    public static void setStatusBarColor(Window window, @ColorInt int color) {
        window.setStatusBarColor(color);
    }

    @ColorInt
    public static int getColorDimmedByTwentyPercent(@ColorInt int color) {
        return Color.argb(Color.alpha(color), Color.red(color) * 4 / 5, Color.green(color) * 4 / 5,
                Color.blue(color) * 4 / 5);
    }
}
