/*
 * Row wrapper for a FeedFandomArticle; identity comes from BaseFeedItem, and matches accepts any
 * other FeedFandomArticleItem as the same kind of row.
 */
package com.cydanix.library.ui.homefeed.adapter;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.cydanix.api.model.homefeed.FeedFandomArticle;

import org.jetbrains.annotations.NotNull;

public class FeedFandomArticleItem extends BaseFeedItem<FeedFandomArticle> {

    public FeedFandomArticleItem(@NotNull FeedFandomArticle feedItem) {
        super(feedItem);
    }

    @Override
    public boolean matches(@NotNull BaseAdapterItem other) {
        return other instanceof FeedFandomArticleItem;
    }
}
