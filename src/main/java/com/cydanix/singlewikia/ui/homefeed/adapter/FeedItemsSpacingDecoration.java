/*
 * Gives each feed row its margins in a RecyclerView: a top gap above the first item, a bottom gap
 * under every visible item, and side gaps. When the list is wider than maxWidth, the side gaps
 * also centre the content. Views tagged with the related-content carousel tag get no side gaps and
 * so span the full width.
 */
package com.cydanix.singlewikia.ui.homefeed.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydanix.singlewikia.R;

public class FeedItemsSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final int topSpacing;

    /**
     * Widest the content may be, in pixels; any extra width is split evenly between the two side
     * margins.
     */
    private final int maxWidth;

    private final String relatedContentCarouselTag;

    public FeedItemsSpacingDecoration(Context context, int maxWidth) {
        horizontalSpacing = context.getResources()
                .getDimensionPixelSize(R.dimen.content_spacing_horizontal);
        verticalSpacing = context.getResources()
                .getDimensionPixelSize(R.dimen.content_spacing_vertical);
        topSpacing = context.getResources()
                .getDimensionPixelSize(R.dimen.content_spacing_top);

        this.maxWidth = maxWidth;
        this.relatedContentCarouselTag = context.getString(R.string.related_content_carousel_tag);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        // Position 0 gets the top gap even when its view is GONE.
        if (position == 0) {
            // Top padding only for first item
            outRect.top = topSpacing;
        }

        if (view.getVisibility() != View.GONE) {
            outRect.bottom = verticalSpacing;
            if (!(relatedContentCarouselTag.equals(view.getTag()))) {
                outRect.left = horizontalSpacing;
                outRect.right = horizontalSpacing;

                int measuredWidth = parent.getMeasuredWidth();
                if (measuredWidth > maxWidth) {
                    // For example, a list 1200 px wide with maxWidth 800 adds 200 px to each side
                    // on top of horizontalSpacing; integer division drops an odd leftover pixel.
                    int spacingDiff = (measuredWidth - maxWidth) / 2;
                    outRect.left += spacingDiff;
                    outRect.right += spacingDiff;
                }
            }
        }
    }
}
