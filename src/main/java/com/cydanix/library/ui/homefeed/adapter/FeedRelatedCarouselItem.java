/*
 * One entry inside a carousel, pairing a FeedItem with the carousel type it appears under and the
 * position of its parent row. Equality and hashCode, and through them adapterId and same, use only
 * the item and the type, so parentPosition is carried for callers but never changes how entries
 * are diffed.
 */
package com.cydanix.library.ui.homefeed.adapter;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.google.common.base.Objects;
import com.cydanix.api.model.homefeed.FeedCarouselType;
import com.cydanix.api.model.homefeed.FeedItem;

import org.jetbrains.annotations.NotNull;

public class FeedRelatedCarouselItem implements BaseAdapterItem {
    private final FeedItem feedItem;
    private final FeedCarouselType type;
    private int parentPosition;

    public FeedRelatedCarouselItem(FeedItem feedItem, FeedCarouselType type, int parentPosition) {
        this.feedItem = feedItem;
        this.type = type;
        this.parentPosition = parentPosition;
    }

    public FeedItem getFeedItem() {
        return feedItem;
    }

    public FeedCarouselType getType() {
        return type;
    }

    public int getParentPosition() {
        return parentPosition;
    }

    @Override
    public long adapterId() {
        return hashCode();
    }

    @Override
    public boolean matches(@NotNull BaseAdapterItem other) {
        return other instanceof FeedRelatedCarouselItem;
    }

    @Override
    public boolean same(@NotNull BaseAdapterItem other) {
        return equals(other);
    }

    @Override
    public boolean equals(Object o) {
        // Starts as true and is cleared only when the item or type differs, so equal fields fall
        // through with true.
        boolean result = true;
        if (this == o) {
            result = true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            FeedRelatedCarouselItem that = (FeedRelatedCarouselItem) o;
            // Example: one item under two different carousel types gives false; one item and type
            // with parent positions 2 and 7 gives true.
            if (!Objects.equal(feedItem, that.feedItem) || type != that.type) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Guava's Objects.hashCode hashes the pair and accepts nulls, which keeps it in step with
        // the null-tolerant Objects.equal in equals.
        return Objects.hashCode(feedItem, type);
    }
}
