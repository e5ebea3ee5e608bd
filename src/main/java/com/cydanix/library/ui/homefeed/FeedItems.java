package com.cydanix.library.ui.homefeed;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.cydanix.api.model.homefeed.BaseFeedItem;
import com.cydanix.api.model.homefeed.FeedItem;
import com.cydanix.api.response.HomeFeedResponse;

import java.util.List;

/**
 * Splits a feed into a header strip and the remaining list.
 */
public class FeedItems {

    private final List<FeedItem> headerItems;
    private final List<BaseFeedItem> items;

    public FeedItems(List<FeedItem> headerItems, List<BaseFeedItem> items) {
        this.headerItems = headerItems;
        // The list of items is copied; header items are stored as passed.
        this.items = ImmutableList.copyOf(items);
    }

    /**
     * Extracts from a @response first @noOfHeaderItems items that contains image url
     * and puts it to @headerItems
     *
     * @param response contains all feed items
     * @param noOfHeaderItems desired number of items
     * @return A new FeedItems filled with feedItems from given response
     */
    public static FeedItems from(HomeFeedResponse response, int noOfHeaderItems) {
        final ImmutableList.Builder<FeedItem> headerItems = new ImmutableList.Builder<>();
        final ImmutableList.Builder<BaseFeedItem> items = new ImmutableList.Builder<>();

        for (FeedItem feedItem : response.getFeedItems()) {
            // Only items with a non-empty image URL qualify for the header, taken in feed order.
            // With 3 header slots and images at items 1, 2, 4 and 5, items 1, 2 and 4 go to the
            // header and the rest stay in the list. Zero or negative slots leave every item in the
            // list.
            if (noOfHeaderItems > 0 && !Strings.isNullOrEmpty(feedItem.getImageUrl())) {
                headerItems.add(feedItem);
                noOfHeaderItems--;
                continue;
            }

            items.add(feedItem);
        }

        return new FeedItems(headerItems.build(), items.build());
    }

    public List<FeedItem> getHeaderItems() {
        return headerItems;
    }

    public List<BaseFeedItem> getItems() {
        return items;
    }
}
