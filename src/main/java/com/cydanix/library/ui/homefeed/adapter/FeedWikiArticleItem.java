package com.cydanix.library.ui.homefeed.adapter;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.cydanix.api.model.homefeed.FeedWikiArticle;

import org.jetbrains.annotations.NotNull;

/**
 * Feed row that wraps a wiki article. Equality comes from BaseFeedItem.
 */
public class FeedWikiArticleItem extends BaseFeedItem<FeedWikiArticle> {
    public FeedWikiArticleItem(@NotNull FeedWikiArticle feedItem) {
        super(feedItem);
    }

    @Override
    public boolean matches(@NotNull BaseAdapterItem other) {
        // Any other wiki article wrapper matches, so it can be diffed as the same kind of row.
        return other instanceof FeedWikiArticleItem;
    }
}
