/*
 * Base for a feed entry that groups several feed items under a type chosen by each subclass. The
 * items and that type together define equality and hashing, and both objects must also share the
 * same runtime class.
 */
package com.cydanix.api.model.homefeed;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class FeedCarousel implements BaseFeedItem {
    private final List<FeedItem> feedItems;

    public FeedCarousel(@NotNull List<? extends FeedItem> items) {
        // Copied into an immutable list, so later changes to the caller's list don't show here;
        // Guava rejects null elements.
        this.feedItems = ImmutableList.copyOf(items);
    }

    public List<FeedItem> getFeedItems() {
        return feedItems;
    }

    public abstract FeedCarouselType getFeedCarouselType();

    @Override
    public boolean equals(Object o) {
        return this == o || (o != null && getClass() == o.getClass()
                && Objects.equal(feedItems, ((FeedCarousel) o).feedItems)
                && getFeedCarouselType() == ((FeedCarousel) o).getFeedCarouselType()
        );
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(feedItems, getFeedCarouselType());
    }
}
