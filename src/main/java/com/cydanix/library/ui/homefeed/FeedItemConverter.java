/*
 * Turns a list of feed models into adapter items and asks the AdStrategy, index by index, whether
 * an ad goes there. convert walks the list once. At a normal index it maps the model to its
 * adapter item. At an ad index insertAd places a numbered FeedAdItem next to that model's adapter
 * item, so no feed item is dropped. The result is an immutable list that is one entry longer for
 * each ad position.
 */
package com.cydanix.library.ui.homefeed;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.cydanix.api.model.homefeed.BaseFeedItem;
import com.cydanix.api.model.homefeed.FeedCarousel;
import com.cydanix.api.model.homefeed.FeedDiscussionThread;
import com.cydanix.api.model.homefeed.FeedFandomArticle;
import com.cydanix.api.model.homefeed.FeedImage;
import com.cydanix.api.model.homefeed.FeedVideo;
import com.cydanix.api.model.homefeed.FeedWikiArticle;
import com.cydanix.library.ui.homefeed.adapter.FeedAdItem;
import com.cydanix.library.ui.homefeed.adapter.FeedDiscussionThreadItem;
import com.cydanix.library.ui.homefeed.adapter.FeedFandomArticleItem;
import com.cydanix.library.ui.homefeed.adapter.FeedImageItem;
import com.cydanix.library.ui.homefeed.adapter.FeedRelatedCarousel;
import com.cydanix.library.ui.homefeed.adapter.FeedVideoItem;
import com.cydanix.library.ui.homefeed.adapter.FeedWikiArticleItem;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FeedItemConverter {

    private final AdStrategy feedAdStrategy;

    public FeedItemConverter(@NotNull AdStrategy feedAdStrategy) {
        this.feedAdStrategy = Preconditions.checkNotNull(feedAdStrategy);
    }

    public List<BaseAdapterItem> convert(List<BaseFeedItem> items) {

        final ImmutableList.Builder<BaseAdapterItem> builder = ImmutableList.builder();

        // Counts ads inserted so far, so ads are numbered 0, 1, 2… in feed order, whatever their
        // index. Example: six items with ad positions 2 and 5 give eight entries, with ad 0 placed
        // next to item 2 and ad 1 next to item 5.
        int adCounter = 0;
        for (int i = 0; i < items.size(); i++) {
            final BaseFeedItem feedItem = items.get(i);
            // The strategy sees the index in the input list, so ads already inserted do not shift
            // the positions it is asked about.
            if (!feedAdStrategy.isAdPosition(i)) {
                builder.add(createAdapterItem(feedItem));
            } else {
                insertAd(adCounter, builder, feedItem);
                adCounter++;
            }
        }

        return builder.build();
    }

    /**
     * Override this method in order to include your own ad item implementation.
     *
     * @param adCounter the current insertion count
     * @param builder the current builder
     * @param feedItem feed item at the ad position
     */
    protected void insertAd(int adCounter, ImmutableList.Builder<BaseAdapterItem> builder, BaseFeedItem feedItem) {

        // A carousel keeps its slot and the ad follows it; any other item is pushed down one place
        // by the ad put before it.
        if (feedItem instanceof FeedCarousel) {
            builder.add(createAdapterItem(feedItem));
            builder.add(new FeedAdItem(adCounter));
        } else {
            builder.add(new FeedAdItem(adCounter));
            builder.add(createAdapterItem(feedItem));
        }
    }

    private BaseAdapterItem createAdapterItem(BaseFeedItem feedItem) {

        final BaseAdapterItem feedAdapterItem;
        if (feedItem instanceof FeedFandomArticle) {
            feedAdapterItem = new FeedFandomArticleItem((FeedFandomArticle) feedItem);
        } else if (feedItem instanceof FeedWikiArticle) {
            feedAdapterItem = new FeedWikiArticleItem((FeedWikiArticle) feedItem);
        } else if (feedItem instanceof FeedDiscussionThread) {
            feedAdapterItem = new FeedDiscussionThreadItem((FeedDiscussionThread) feedItem);
        } else if (feedItem instanceof FeedImage) {
            feedAdapterItem = new FeedImageItem((FeedImage) feedItem);
        } else if (feedItem instanceof FeedVideo) {
            feedAdapterItem = new FeedVideoItem((FeedVideo) feedItem);
        } else if (feedItem instanceof FeedCarousel) {
            feedAdapterItem = new FeedRelatedCarousel((FeedCarousel) feedItem);
        } else {
            // Any other subtype throws, which fails the whole convert call.
            throw new IllegalStateException("Unknown BaseFeedItem type");
        }
        return feedAdapterItem;
    }
}
