/*
 * Adds vertical spacing in pixels around list rows. The first adapter position gets it above and
 * below, every other row only below, so the gaps between rows are not doubled.
 */
package com.cydanix.commons.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space below every row of a list, and above the first.
 */
public class ListSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public ListSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // getChildAdapterPosition returns NO_POSITION (-1) for a view being removed, and such a
        // view gets no top space.
        outRect.top = parent.getChildAdapterPosition(view) == 0 ? spacing : 0;
        outRect.bottom = spacing;
    }
}
