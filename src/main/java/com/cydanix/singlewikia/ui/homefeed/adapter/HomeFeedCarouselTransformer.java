/*
 * Animates carousel pages during a swipe: the text block slides at half the page speed and fades,
 * while a dark overlay darkens pages as they move off centre.
 */
package com.cydanix.singlewikia.ui.homefeed.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.cydanix.singlewikia.R;

public class HomeFeedCarouselTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        final float pageWidth = view.getWidth();
        final LinearLayout contentTextWrapper = (LinearLayout) view.findViewById(
                R.id.content_text_wrapper);
        // Example: width 1000 and position 0.5 give a 250 shift, text alpha 0.5 and overlay alpha
        // 0.375.
        contentTextWrapper.setTranslationX(pageWidth / 2 * position);
        contentTextWrapper.setAlpha(1 - Math.abs(position));

        final View foreground = view.findViewById(R.id.item_dark_foreground);
        foreground.setAlpha(Math.abs(position) * 0.75f);
    }
}
