/*
 * Common base for home feed item holder managers, holding the observer that the subclasses' view
 * holders report item clicks to. The constructor rejects a null observer.
 */
package com.cydanix.singlewikia.ui.homefeed.adapter;

import com.appunite.rx.android.adapter.ViewHolderManager;
import com.google.common.base.Preconditions;
import com.cydanix.library.ui.homefeed.FeedItemClickInfo;

import org.jetbrains.annotations.NotNull;

import rx.Observer;

public abstract class BaseFeedItemHolderManager implements ViewHolderManager {
    @NotNull
    protected final Observer<FeedItemClickInfo> itemClickObserver;

    public BaseFeedItemHolderManager(@NotNull Observer<FeedItemClickInfo> itemClickObserver) {
        this.itemClickObserver = Preconditions.checkNotNull(itemClickObserver);
    }
}
