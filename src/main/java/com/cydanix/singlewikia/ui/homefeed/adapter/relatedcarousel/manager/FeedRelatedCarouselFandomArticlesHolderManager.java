/*
 * Lets the rx adapter turn any related-carousel row into a view holder that shows fandom articles.
 * matches accepts every FeedRelatedCarousel, and createViewHolder inflates the carousel layout. It
 * then hands the holder fandom-article parameters plus an item manager, so the one click observer
 * given here reaches each card inside the carousel.
 */
package com.cydanix.singlewikia.ui.homefeed.adapter.relatedcarousel.manager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.appunite.rx.android.adapter.ViewHolderManager;
import com.cydanix.library.ui.homefeed.FeedItemClickInfo;
import com.cydanix.library.ui.homefeed.adapter.FeedRelatedCarousel;
import com.cydanix.singlewikia.R;
import com.cydanix.singlewikia.ui.homefeed.adapter.relatedcarousel.parameters.FeedRelatedCarouselFandomArticlesParameters;
import com.cydanix.singlewikia.ui.homefeed.adapter.relatedcarousel.viewholder.FeedRelatedCarouselViewHolder;

import org.jetbrains.annotations.NotNull;

import rx.Observer;

public class FeedRelatedCarouselFandomArticlesHolderManager implements ViewHolderManager {

    private final Observer<FeedItemClickInfo> itemClickObserver;

    public FeedRelatedCarouselFandomArticlesHolderManager(
            Observer<FeedItemClickInfo> itemClickObserver) {
        this.itemClickObserver = itemClickObserver;
    }

    @Override
    public boolean matches(@NotNull BaseAdapterItem adapterItem) {
        // Any carousel matches, whatever its carousel type, unlike the item manager, which also
        // checks the type.
        return adapterItem instanceof FeedRelatedCarousel;
    }

    @NotNull
    @Override
    public BaseViewHolder createViewHolder(@NotNull ViewGroup parent,
            @NotNull LayoutInflater inflater) {
        // Inflated without attaching, because the recycler attaches the view to its parent itself.
        final View view = inflater.inflate(R.layout.home_feed_related_carousel, parent, false);
        return new FeedRelatedCarouselViewHolder(view,
                new FeedRelatedCarouselFandomArticlesParameters(),
                new FeedRelatedCarouselFandomArticlesItemHolderManager(
                        itemClickObserver));
    }
}
