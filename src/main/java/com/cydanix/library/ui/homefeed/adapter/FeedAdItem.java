/*
 * Placeholder row for an ad, keyed only by its slot position: the position is the adapter id, any
 * two ad rows match as one kind, and same compares positions.
 */
package com.cydanix.library.ui.homefeed.adapter;

import com.appunite.rx.android.adapter.BaseAdapterItem;

import javax.annotation.Nonnull;

public class FeedAdItem implements BaseAdapterItem {
    private final int adPosition;

    public FeedAdItem(int adPosition) {
        this.adPosition = adPosition;
    }

    public int getAdPosition() {
        return adPosition;
    }

    @Override
    public long adapterId() {
        // A slot at position 5 gets adapter id 5, so rebuilding the list gives the same id to the
        // same slot.
        return adPosition;
    }

    @Override
    public boolean matches(@Nonnull BaseAdapterItem other) {
        return other instanceof FeedAdItem;
    }

    @Override
    public boolean same(@Nonnull BaseAdapterItem other) {
        // Ad rows for the same slot position are the same row, whichever instance holds them.
        return other instanceof FeedAdItem && ((FeedAdItem) other).adPosition == adPosition;
    }
}
