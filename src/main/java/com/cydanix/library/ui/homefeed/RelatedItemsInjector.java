/*
 * Adds one related entry after each feed item that carries related wiki articles, and keeps header
 * items and item order unchanged. For an item with one related article, that article is inserted.
 * For two or more articles, a carousel wrapping them all is inserted. Related entries already in
 * the original list are not added again.
 */
package com.cydanix.library.ui.homefeed;

import com.google.common.collect.ImmutableList;
import com.cydanix.api.model.homefeed.BaseFeedItem;
import com.cydanix.api.model.homefeed.FeedCarouselWikiArticle;
import com.cydanix.api.model.homefeed.FeedItem;
import com.cydanix.api.model.homefeed.FeedWikiArticle;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.functions.Func1;

public class RelatedItemsInjector {

    /**
     * Applies inject to every emission, so each feed update gets its related items.
     */
    public Observable.Transformer<FeedItems, FeedItems> inject() {
        return new Observable.Transformer<FeedItems, FeedItems>() {
            @Override
            public Observable<FeedItems> call(Observable<FeedItems> feedItemsObservable) {
                return feedItemsObservable.map(new Func1<FeedItems, FeedItems>() {
                    @Override
                    public FeedItems call(FeedItems feedItems) {
                        return inject(feedItems);
                    }
                });
            }
        };
    }

    /**
     * Builds a new FeedItems rather than changing the input; header items pass through as they
     * are.
     */
    public FeedItems inject(FeedItems feedItems) {
        List<BaseFeedItem> items = getFeedItems(feedItems.getItems());
        return new FeedItems(feedItems.getHeaderItems(), items);
    }

    /**
     * Each related entry goes right after its owner, so A(rel X), B gives A, X, B.
     */
    private List<BaseFeedItem> getFeedItems(List<? extends BaseFeedItem> items) {
        ImmutableList.Builder<BaseFeedItem> builder = ImmutableList.builder();
        for (BaseFeedItem item : items) {
            builder.add(item);
            // Only FeedItem instances carry related articles; other BaseFeedItem types are copied
            // with nothing added.
            if (item instanceof FeedItem) {
                BaseFeedItem relatedItem = getRelatedItem(((FeedItem) item).getRelatedWikiArticles());
                // contains checks the original input list only, not entries already added. If
                // items A and B both relate to X and X is absent, X is inserted after A and again
                // after B.
                if (relatedItem != null && !items.contains(relatedItem)) {
                    builder.add(relatedItem);
                }
            }
        }

        return builder.build();
    }

    @Nullable
    private BaseFeedItem getRelatedItem(@Nullable List<FeedWikiArticle> relatedArticles) {
        // Null and empty lists both mean no related entry.
        if (relatedArticles == null || relatedArticles.isEmpty()) {
            return null;
        } else if (relatedArticles.size() > 1) {
            // Two or more articles are wrapped in one carousel; exactly one is returned as itself.
            return new FeedCarouselWikiArticle(relatedArticles);
        } else {
            return relatedArticles.get(0);
        }
    }
}
