/*
 * Kinds of feed content, each carrying a short string used as its type label in tracking.
 */
package com.cydanix.library.ui.homefeed;

public enum FeedItemType {
    FANDOM_ARTICLE("fandom"),
    DISCUSSION_THREAD("discussion"),
    WIKI_ARTICLE("wiki"),
    WIKI_PHOTO("photo"),
    WIKI_VIDEO("video");

    private final String trackingType;

    FeedItemType(String trackingType) {
        this.trackingType = trackingType;
    }

    public String getTrackingType() {
        return trackingType;
    }
}
