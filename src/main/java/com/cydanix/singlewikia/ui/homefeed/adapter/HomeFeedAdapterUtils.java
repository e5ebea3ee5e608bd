/*
 * Builds click mappers for feed items outside the view holders. The FeedItemType is derived from
 * the item's runtime class, and the click is always reported as ITEM.
 */
package com.cydanix.singlewikia.ui.homefeed.adapter;

import com.cydanix.api.model.homefeed.FeedDiscussionThread;
import com.cydanix.api.model.homefeed.FeedFandomArticle;
import com.cydanix.api.model.homefeed.FeedImage;
import com.cydanix.api.model.homefeed.FeedItem;
import com.cydanix.api.model.homefeed.FeedVideo;
import com.cydanix.api.model.homefeed.FeedWikiArticle;
import com.cydanix.library.ui.homefeed.FeedItemClickInfo;
import com.cydanix.library.ui.homefeed.FeedItemType;

import rx.functions.Func1;

public class HomeFeedAdapterUtils {

    private HomeFeedAdapterUtils() {
    }

    /**
     * Unlike the mapper in FeedItemViewHolder, the adapter position is fixed when this is built.
     * The type lookup runs on each emission, so an unsupported item throws only when a click
     * arrives.
     */
    public static Func1<Void, FeedItemClickInfo> toFeedItemClickInfo(final FeedItem feedItem, final int adapterPosition) {
        return new Func1<Void, FeedItemClickInfo>() {
            @Override
            public FeedItemClickInfo call(Void aVoid) {
                return new FeedItemClickInfo(getFeedItemType(feedItem), adapterPosition, feedItem,
                        FeedItemClickInfo.Type.ITEM);
            }
        };
    }

    /**
     * Checks the classes in a fixed order and returns the first match; any other FeedItem class
     * raises IllegalArgumentException naming its simple class name.
     */
    private static FeedItemType getFeedItemType(FeedItem feedItem) {
        FeedItemType feedItemType;
        if (feedItem instanceof FeedFandomArticle) {
            feedItemType = FeedItemType.FANDOM_ARTICLE;
        } else if (feedItem instanceof FeedDiscussionThread) {
            feedItemType = FeedItemType.DISCUSSION_THREAD;
        } else if (feedItem instanceof FeedWikiArticle) {
            feedItemType = FeedItemType.WIKI_ARTICLE;
        } else if (feedItem instanceof FeedImage) {
            feedItemType = FeedItemType.WIKI_PHOTO;
        } else if (feedItem instanceof FeedVideo) {
            feedItemType = FeedItemType.WIKI_VIDEO;
        } else {
            throw new IllegalArgumentException("Unsupported feed item type: " + feedItem.getClass().getSimpleName());
        }
        return feedItemType;
    }

}
