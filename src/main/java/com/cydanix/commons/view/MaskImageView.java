/*
 * Paints the image in a single colour through a colour filter.
 */
package com.cydanix.commons.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that paints its drawable's shape in one mask colour.
 */
public class MaskImageView extends ImageView {

    public MaskImageView(Context context) {
        super(context);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaskColor(@ColorInt int color) {
        // SRC_IN keeps the given colour only where the drawable is opaque, using its alpha. The
        // image's own colours are replaced, and its transparent parts stay transparent.
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
