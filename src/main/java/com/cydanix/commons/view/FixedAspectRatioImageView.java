/*
 * ImageView that takes its width from the measure spec and derives its height from the aspect
 * ratio, ignoring the height spec.
 */
package com.cydanix.commons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its width: height = width / aspect ratio (16:9 by default).
 */
public class FixedAspectRatioImageView extends ImageView {

    private static final float DEFAULT_ASPECT_RATIO = 16f / 9f;

    private float aspectRatio = DEFAULT_ASPECT_RATIO;

    public FixedAspectRatioImageView(Context context) {
        super(context);
    }

    public FixedAspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedAspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAspectRatio(float widthOverHeight) {
        // Layout is requested only when the ratio actually changes, because the measured height
        // depends on it.
        if (aspectRatio != widthOverHeight) {
            aspectRatio = widthOverHeight;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getSize is used whatever the spec's mode, so an UNSPECIFIED spec of size 0 gives width
        // and height 0.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A width of 320 with ratio 16/9 gives height 320 / 1.777… = 180. A ratio of 0 makes the
        // quotient infinite, which rounds to Integer.MAX_VALUE.
        int height = Math.round(width / aspectRatio);
        setMeasuredDimension(width, height);
    }
}
