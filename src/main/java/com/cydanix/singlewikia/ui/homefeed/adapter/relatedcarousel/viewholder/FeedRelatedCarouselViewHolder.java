/*
 * Hosts one related carousel in the home feed: a section title above a nested horizontal
 * RecyclerView whose tiles are drawn by the ViewHolderManager passed in. The constructor builds
 * the list, its spacing decoration and the title once. bind attaches the adapter and hands it one
 * FeedRelatedCarouselItem per feed item. When the screen is wider than window_max_width, the title
 * is shifted right by half the extra width. The spacing decoration receives the same width and
 * display metrics.
 */
package com.cydanix.singlewikia.ui.homefeed.adapter.relatedcarousel.viewholder;

import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.appunite.rx.android.adapter.UniversalAdapter;
import com.appunite.rx.android.adapter.ViewHolderManager;
import com.google.common.collect.ImmutableList;
import com.cydanix.api.model.homefeed.FeedCarouselType;
import com.cydanix.api.model.homefeed.FeedItem;
import com.cydanix.library.ui.homefeed.adapter.FeedRelatedCarousel;
import com.cydanix.library.ui.homefeed.adapter.FeedRelatedCarouselItem;
import com.cydanix.library.ui.homefeed.adapter.carousel.FeedCarouselParameters;
import com.cydanix.singlewikia.R;
import com.cydanix.singlewikia.ui.homefeed.adapter.relatedcarousel.decoration.FeedRelatedCarouselSpacingDecoration;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FeedRelatedCarouselViewHolder extends ViewHolderManager.BaseViewHolder<FeedRelatedCarousel> {

    private final RecyclerView recyclerView;

    private final UniversalAdapter adapter;

    public FeedRelatedCarouselViewHolder(@NotNull View itemView, FeedCarouselParameters parameters,
            ViewHolderManager viewHolderManager) {

        super(itemView);
        DisplayMetrics metrics = itemView.getResources().getDisplayMetrics();
        // Pixel width that the layout treats as its maximum. It is compared against the real
        // screen width both here and in the decoration.
        int windowWidth = itemView.getResources().getDimensionPixelSize(R.dimen.window_max_width);

        recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        // Must run after recyclerView is assigned, because initRecyclerView works on that field.
        initRecyclerView(itemView, windowWidth, metrics);

        // The adapter holds a single manager, so that manager renders every tile in this carousel.
        adapter = new UniversalAdapter(ImmutableList.of(viewHolderManager));

        TextView carouselTitle = (TextView) itemView.findViewById(R.id.section_title);
        initCarouselTitle(itemView, parameters, carouselTitle, windowWidth, metrics);

        carouselTitle
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getContext().getResources()
                        .getDimensionPixelSize(parameters.getCarouselTitleSize()));

    }

    private void initCarouselTitle(@NotNull View itemView, FeedCarouselParameters parameters,
            TextView carouselTitle, int windowWidth, DisplayMetrics metrics) {
        carouselTitle.setText(itemView.getContext().getString(parameters.getCarouselTitle()));

        int windowPixelsWidth = metrics.widthPixels;
        // The indent changes only on screens wider than the maximum; otherwise the title keeps its
        // layout margin. For example, a 1600 px screen with a 1200 px maximum and a 16 px margin
        // gives (1600 - 1200) / 2 + 16 = 216 px.
        if (windowPixelsWidth > windowWidth) {
            int margin = itemView.getResources().getDimensionPixelOffset(R.dimen.carousel_title_margin);
            int marginTitle = (windowPixelsWidth - windowWidth) / 2 + margin;

            // The cast requires the title's parent to be a LinearLayout; any other parent would
            // throw ClassCastException here.
            LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) carouselTitle.getLayoutParams();
            titleLayoutParams.leftMargin = marginTitle;
        }


    }

    private void initRecyclerView(@NotNull View itemView, int windowMaxWidth, DisplayMetrics metrics) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(
                itemView.getContext(), LinearLayoutManager.HORIZONTAL, false
        );
        recyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off, scrolls in this horizontal list are not dispatched as nested
        // scrolls to a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);

        int itemSpacing = getItemSpacing(itemView.getResources());
        int horizontalSpacing = itemView.getResources().getDimensionPixelSize(R.dimen.content_spacing_horizontal);

        recyclerView.addItemDecoration(new FeedRelatedCarouselSpacingDecoration(
                itemSpacing,
                horizontalSpacing,
                windowMaxWidth,
                metrics)
        );
    }

    @Override
    public void bind(@NotNull FeedRelatedCarousel relatedCarousel) {
        // The adapter is attached at bind time rather than in the constructor, and it is set again
        // on every bind before the new items are pushed.
        recyclerView.setAdapter(adapter);

        final FeedCarouselType type = relatedCarousel.getFeedCarousel().getFeedCarouselType();
        // Passes the full item list for this carousel to the adapter in one call. An empty feed
        // item list yields a carousel with no tiles.
        adapter.call(createAdapterItems(relatedCarousel.getFeedCarousel().getFeedItems(), type));
    }

    private List<BaseAdapterItem> createAdapterItems(final List<FeedItem> feedItems, final FeedCarouselType type) {
        final ImmutableList.Builder<BaseAdapterItem> builder = ImmutableList.builder();
        for (FeedItem feedItem : feedItems) {
            // Every tile stores this carousel's own adapter position, taken at bind time. Tile
            // clicks later report it as their parent position.
            FeedRelatedCarouselItem relatedCarouselItem = new FeedRelatedCarouselItem(feedItem, type, getAdapterPosition());
            builder.add(relatedCarouselItem);
        }
        return builder.build();
    }

    private int getItemSpacing(@NotNull Resources resources) {
        return resources.getDimensionPixelSize(R.dimen.carousel_spacing);
    }
}
