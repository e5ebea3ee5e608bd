/*
 * Item decoration that pads only the two ends of the list with the given margin.
 */
package com.cydanix.discussions.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A margin before the first and after the last pill of the category list.
 */
public class CategoryListDecoration extends RecyclerView.ItemDecoration {

    private final int firstLastMargin;

    public CategoryListDecoration(int firstLastMargin) {
        this.firstLastMargin = firstLastMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Uses the adapter position, so the padding follows the data item. With one item, that
        // item gets both margins. With three items, position 0 gets the left margin and position 2
        // gets the right one.
        final int position = parent.getChildAdapterPosition(view);
        outRect.left = position == 0 ? firstLastMargin : 0;
        outRect.right = position == state.getItemCount() - 1 ? firstLastMargin : 0;
    }
}
