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
        // Any other video wrapper matches, so it can be diffed as the same kind of row.
        return other instanceof FeedVideoItem;
    }
}
