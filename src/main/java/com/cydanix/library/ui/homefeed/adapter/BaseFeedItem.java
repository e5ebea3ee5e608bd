/*
 * Wraps a non-null FeedItem as an adapter row and takes its identity from that item: adapterId
 * hashes the item's id, while same, equals and hashCode all go through the item's own equality.
 * Subclasses add only matches, the check for the same kind of row.
 */
package com.cydanix.library.ui.homefeed.adapter;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.google.common.base.Preconditions;
import com.cydanix.api.model.homefeed.FeedItem;

import org.jetbrains.annotations.NotNull;

public abstract class BaseFeedItem<ItemT extends FeedItem> implements BaseAdapterItem {
    @NotNull
    private final ItemT feedItem;

    public BaseFeedItem(@NotNull ItemT feedItem) {
        // Fails fast with a NullPointerException, so getFeedItem and every method below can rely
        // on a non-null item.
        this.feedItem = Preconditions.checkNotNull(feedItem);
    }

    @NotNull
    public ItemT getFeedItem() {
        return feedItem;
    }

    @Override
    public long adapterId() {
        return feedItem.getId().hashCode();
    }

    @Override
    public boolean same(@NotNull BaseAdapterItem other) {
        return equals(other);
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (!(o instanceof BaseFeedItem)) {
            result = false;
        } else {
            BaseFeedItem<?> that = (BaseFeedItem<?>) o;
            result = feedItem.equals(that.feedItem);
        }

        return result;
    }

    @Override
    public int hashCode() {
        return feedItem.hashCode();
    }
}
