package com.cydanix.commons.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps rows at most the given width, centred in a wider list (tablets).
 */
public class MaxWidthItemDecoration extends RecyclerView.ItemDecoration {

    private final int maxWidth;

    public MaxWidthItemDecoration(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int margin = Math.max(0, (parent.getWidth() - maxWidth) / 2);
        outRect.left = margin;
        outRect.right = margin;
    }
}
