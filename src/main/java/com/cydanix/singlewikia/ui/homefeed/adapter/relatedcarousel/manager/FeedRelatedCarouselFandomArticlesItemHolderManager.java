/*
 * Creates view holders for single cards inside a related carousel, limited to cards of the fandom
 * related articles type. Each holder gets the item layout, fresh fandom-article parameters and the
 * click observer passed in by the carousel manager.
 */
package com.cydanix.singlewikia.ui.homefeed.adapter.relatedcarousel.manager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.appunite.rx.android.adapter.ViewHolderManager;
import com.cydanix.api.model.homefeed.FeedCarouselType;
import com.cydanix.library.ui.homefeed.FeedItemClickInfo;
import com.cydanix.library.ui.homefeed.adapter.FeedRelatedCarouselItem;
import com.cydanix.singlewikia.R;
import com.cydanix.singlewikia.ui.homefeed.adapter.relatedcarousel.parameters.FeedRelatedCarouselFandomArticlesParameters;
import com.cydanix.singlewikia.ui.homefeed.adapter.relatedcarousel.viewholder.FeedRelatedCarouselItemViewHolder;

import org.jetbrains.annotations.NotNull;

import rx.Observer;

public class FeedRelatedCarouselFandomArticlesItemHolderManager implements ViewHolderManager {

    /**
     * Set once in the constructor and passed unchanged to every holder this manager creates.
     */
    private Observer<FeedItemClickInfo> itemClickObserver;

    public FeedRelatedCarouselFandomArticlesItemHolderManager(
            Observer<FeedItemClickInfo> itemClickObserver) {
        this.itemClickObserver = itemClickObserver;
    }

    @Override
    public boolean matches(@NotNull BaseAdapterItem adapterItem) {
        // Both the class and the carousel type must match; calling equals on the constant means a
        // null type fails the match instead of throwing.
        return adapterItem instanceof FeedRelatedCarouselItem
                && FeedCarouselType.FANDOM_RELATED_ARTICLES
                .equals(((FeedRelatedCarouselItem) adapterItem).getType());
    }

    @NotNull
    @Override
    public BaseViewHolder createViewHolder(@NotNull ViewGroup parent,
            @NotNull LayoutInflater inflater) {
        // Inflated without attaching, because the recycler adds the view to its parent itself.
        final View view = inflater.inflate(R.layout.home_feed_related_item, parent, false);
        return new FeedRelatedCarouselItemViewHolder(
                view,
                new FeedRelatedCarouselFandomArticlesParameters(),
                itemClickObserver
        );
    }
}
