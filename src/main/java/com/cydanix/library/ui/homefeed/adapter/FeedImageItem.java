package com.cydanix.library.ui.homefeed.adapter;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.cydanix.api.model.homefeed.FeedImage;

import org.jetbrains.annotations.NotNull;

/**
 * Feed row that wraps an image. Equality comes from BaseFeedItem.
 */
public class FeedImageItem extends BaseFeedItem<FeedImage> {

    public FeedImageItem(@NotNull FeedImage feedItem) {
        super(feedItem);
    }

    @Override
    public boolean matches(@NotNull BaseAdapterItem other) {
        // Any other image wrapper matches, so it can be diffed as the same kind of row.
        return other instanceof FeedImageItem;
    }
}
