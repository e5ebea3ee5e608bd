/*
 * Kinds of carousel; FeedCarousel compares this value in equals and hashCode.
 */
package com.cydanix.api.model.homefeed;

public enum FeedCarouselType {
    FANDOM_RELATED_ARTICLES
}
