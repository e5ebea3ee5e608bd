/*
 * Adapter row holding one FeedCarousel, with identity taken wholly from the carousel: equals
 * compares carousels, hashCode and adapterId reuse the carousel's hash, and same is plain
 * equality. matches accepts any other FeedRelatedCarousel.
 */
package com.cydanix.library.ui.homefeed.adapter;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.google.common.base.Objects;
import com.cydanix.api.model.homefeed.FeedCarousel;

import org.jetbrains.annotations.NotNull;

public class FeedRelatedCarousel implements BaseAdapterItem {
    private final FeedCarousel feedCarousel;

    public FeedRelatedCarousel(FeedCarousel feedCarousel) {
        this.feedCarousel = feedCarousel;
    }

    public FeedCarousel getFeedCarousel() {
        return feedCarousel;
    }

    @Override
    public long adapterId() {
        // The int hash is widened to long, so equal carousels always yield equal adapter ids.
        return hashCode();
    }

    @Override
    public boolean matches(@NotNull BaseAdapterItem other) {
        return other instanceof FeedRelatedCarousel;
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
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            FeedRelatedCarousel that = (FeedRelatedCarousel) o;
            result = Objects.equal(feedCarousel, that.feedCarousel);
        }

        return result;
    }

    @Override
    public int hashCode() {
        return feedCarousel.hashCode();
    }
}
