package com.cydanix.library.ui.homefeed.adapter;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.cydanix.api.model.homefeed.FeedDiscussionThread;

import org.jetbrains.annotations.NotNull;

/**
 * Feed row that wraps a discussion thread.
 */
public class FeedDiscussionThreadItem extends BaseFeedItem<FeedDiscussionThread> {

    public FeedDiscussionThreadItem(@NotNull FeedDiscussionThread feedItem) {
        super(feedItem);
    }

    @Override
    public boolean matches(@NotNull BaseAdapterItem other) {
        // Any other thread wrapper matches, so it can be diffed as the same kind of row.
        return other instanceof FeedDiscussionThreadItem;
    }
}
