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
        // Compares against the FeedImage model type, not the wrapper class.
        return other instanceof FeedImage;
    }
}
