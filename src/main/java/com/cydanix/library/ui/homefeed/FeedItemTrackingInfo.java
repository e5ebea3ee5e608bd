/*
 * Pairs a feed item's tracking type with its position in the feed; FeedItemClickInfo extends it
 * with click details.
 */
package com.cydanix.library.ui.homefeed;

import com.google.common.base.Preconditions;

import org.jetbrains.annotations.NotNull;

public class FeedItemTrackingInfo {

    private FeedItemType feedItemType;
    private int position;

    public FeedItemTrackingInfo(@NotNull FeedItemType feedItemType, int position) {
        // A null type is rejected here; position is stored unchecked.
        this.feedItemType = Preconditions.checkNotNull(feedItemType);
        this.position = position;
    }

    public FeedItemType getFeedItemType() {
        return feedItemType;
    }

    public int getPosition() {
        return position;
    }
}
