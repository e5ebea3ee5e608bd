/*
 * Carousel whose type is fixed to FANDOM_RELATED_ARTICLES, so two instances are equal when their
 * item lists match element by element in order.
 */
package com.cydanix.api.model.homefeed;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FeedCarouselWikiArticle extends FeedCarousel {
    public FeedCarouselWikiArticle(@NotNull List<? extends FeedItem> items) {
        super(items);
    }

    @Override
    public FeedCarouselType getFeedCarouselType() {
        return FeedCarouselType.FANDOM_RELATED_ARTICLES;
    }
}
