/*
 * Spaces the items of a horizontal related-content list. Inner items get a fixed left gap, and the
 * first and last items get edge padding. The edge items are also centred when the list is wider
 * than the maximum item width.
 */
package com.cydanix.singlewikia.ui.homefeed.adapter.relatedcarousel.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public class FeedRelatedCarouselSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final int feedItemsPadding;
    private final int feedItemMaxWidth;
    private final int appCompatCardPadding;

    public FeedRelatedCarouselSpacingDecoration(int spacing,
            int feedItemsPadding,
            int feedItemMaxWidth,
            DisplayMetrics displayMetrics) {
        this.spacing = spacing;
        this.feedItemsPadding = feedItemsPadding;
        this.feedItemMaxWidth = feedItemMaxWidth;
        // Two density-independent pixels converted to pixels, which are then subtracted from the
        // edge padding.
        this.appCompatCardPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, displayMetrics);
    }

    @Override
    public void getItemOffsets(Rect outRect,
            View view,
            RecyclerView parent,
            RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            int recyclerWidth = parent.getMeasuredWidth();
            if (recyclerWidth > feedItemMaxWidth) {
                // Example: width 1080, max 600, padding 48 and density 3 give an offset of 240 and
                // a card padding of 6, so left is 240 + 42 = 282.
                int centerOffset = (recyclerWidth - feedItemMaxWidth) / 2;
                outRect.left = centerOffset;
            }
            outRect.left += feedItemsPadding - appCompatCardPadding;
        } else if (position == parent.getAdapter().getItemCount() - 1) {
            int recyclerWidth = parent.getMeasuredWidth();
            if (recyclerWidth > feedItemMaxWidth) {
                int centerOffset = (recyclerWidth - feedItemMaxWidth) / 2;
                outRect.right = centerOffset;
            }
            outRect.right += feedItemsPadding - appCompatCardPadding;
            // The last item also keeps the same gap from its neighbour as the inner items.
            outRect.left = spacing;
        } else {
            outRect.left = spacing;
        }
    }
}
