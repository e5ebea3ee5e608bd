/*
 * Describes a click on a feed item. It carries the tracking type and position from its superclass,
 * plus the clicked item and which part was clicked: item, profile, share or discussion.
 */
package com.cydanix.library.ui.homefeed;

import com.google.common.base.Preconditions;
import com.cydanix.api.model.homefeed.FeedItem;

import org.jetbrains.annotations.NotNull;

public class FeedItemClickInfo extends FeedItemTrackingInfo {

    public enum Type {ITEM, PROFILE, SHARE, DISCUSSION}

    @NotNull
    private final FeedItem feedItem;

    @NotNull
    private final Type type;

    public FeedItemClickInfo(@NotNull FeedItemType feedItemType, int position, @NotNull FeedItem feedItem, @NotNull Type type) {
        super(feedItemType, position);
        // A null feed item fails here with Guava's NullPointerException.
        this.feedItem = Preconditions.checkNotNull(feedItem);
        this.type = type;
    }

    @NotNull
    public FeedItem getFeedItem() {
        return feedItem;
    }

    @NotNull
    public Type getType() {
        return type;
    }
}
