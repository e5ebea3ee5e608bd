package com.cydanix.library.ui.homefeed.adapter;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.cydanix.api.model.homefeed.FeedVideo;

import org.jetbrains.annotations.NotNull;

/**
 * Feed row that wraps a video. Equality comes from BaseFeedItem.
 */
public class FeedVideoItem extends BaseFeedItem<FeedVideo> {

    public FeedVideoItem(@NotNull FeedVideo feedItem) {
        super(feedItem);
    }

    @Override
    public boolean matches(@NotNull BaseAdapterItem other) {
        // Compares against the FeedVideo model type, not the wrapper class.
        return other instanceof FeedVideo;
    }
}
