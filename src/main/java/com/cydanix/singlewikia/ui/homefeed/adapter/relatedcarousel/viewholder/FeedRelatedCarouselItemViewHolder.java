/*
 * Binds one tile of a horizontal related carousel, showing a FeedItem's title and image. The
 * constructor fixes the tile width and the title text size once, from the shared
 * FeedCarouselParameters. Each bind then sets the title and starts or clears the image load. It
 * also turns taps on the tile into FeedItemClickInfo values pushed to the observer passed in.
 * Vignette image URLs are rewritten into a square zoom-cropped thumbnail request before Glide
 * loads them.
 */
package com.cydanix.singlewikia.ui.homefeed.adapter.relatedcarousel.viewholder;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appunite.rx.android.adapter.ViewHolderManager;
import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding.view.RxView;
import com.cydanix.api.model.homefeed.FeedItem;
import com.cydanix.api.vignette.Vignette;
import com.cydanix.library.ui.homefeed.FeedItemClickInfo;
import com.cydanix.library.ui.homefeed.adapter.FeedRelatedCarouselItem;
import com.cydanix.library.ui.homefeed.adapter.carousel.FeedCarouselParameters;
import com.cydanix.singlewikia.R;

import org.jetbrains.annotations.NotNull;

import rx.Observer;
import rx.functions.Func1;

import static com.cydanix.api.vignette.Vignette.VignetteMode.ZOOM_CROP;

public class FeedRelatedCarouselItemViewHolder extends ViewHolderManager.BaseViewHolder<FeedRelatedCarouselItem> {

    private final Observer<FeedItemClickInfo> itemClickObserver;

    private final TextView textView;

    private final ImageView imageView;

    /**
     * Read again in bind and loadImage, so it must describe the same carousel for the holder's
     * whole life.
     */
    private final FeedCarouselParameters parameters;


    public FeedRelatedCarouselItemViewHolder(@NotNull View itemView, final FeedCarouselParameters parameters,
            Observer<FeedItemClickInfo> itemClickObserver) {

        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.content_image);
        textView = (TextView) itemView.findViewById(R.id.content_title);

        this.itemClickObserver = itemClickObserver;

        this.parameters = parameters;

        // The tile is exactly as wide as the image dimension. The item view must already carry
        // layout params here, because they are written without a null check.
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = itemView.getContext().getResources()
                .getDimensionPixelSize(parameters.getImageSize());

        if (parameters.isItemTitleVisible()) {
            textView.setVisibility(View.VISIBLE);

            // getDimensionPixelSize already gives pixels, so the size is set in COMPLEX_UNIT_PX to
            // avoid scaling it a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.getContext()
                    .getResources().getDimensionPixelSize(parameters.getItemTitleSize()));


        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(@NotNull final FeedRelatedCarouselItem item) {
        final FeedItem feedItem = item.getFeedItem();

        textView.setText(feedItem.getTitle());

        if (feedItem.getImageUrl() != null) {
            loadImage(feedItem);
        } else {
            // Items without an image show the same color as the Glide placeholder, so empty tiles
            // and loading tiles look alike. A load still pending from an earlier bind is cancelled
            // first, so it cannot show that item's picture here.
            Glide.clear(imageView);
            imageView.setImageResource(R.color.wikia_color_3);
        }

        // The click info uses the item's parent position, which is the enclosing carousel's
        // adapter position in the feed, not this tile's index inside the carousel.
        RxView.clicks(itemView).map(new Func1<Void, FeedItemClickInfo>() {
            @Override
            public FeedItemClickInfo call(Void click) {
                return new FeedItemClickInfo(parameters.getFeedItemType(), item.getParentPosition(),
                        item.getFeedItem(), FeedItemClickInfo.Type.ITEM);
            }
        }).subscribe(itemClickObserver);
    }

    protected void loadImage(FeedItem feedItem) {
        // The thumbnail is requested at two thirds of the tile width, with integer division. For
        // example, a 150 px image gives 300 / 3 = 100 px, and 151 px also gives 302 / 3 = 100 px.
        int size = (itemView.getResources()
                .getDimensionPixelSize(parameters.getImageSize()) * 2) / 3;

        String imageUrl = feedItem.getImageUrl();
        // Only Vignette URLs are resized. Any other URL is handed to Glide unchanged and is only
        // center-cropped on the device.
        if (Vignette.isVignette(feedItem.getImageUrl())) {
            imageUrl = getVignetteUrl(feedItem, size);
        }

        // The placeholder uses the same color that bind sets for items without an image.
        Glide.with(itemView.getContext())
                .load(imageUrl)
                .placeholder(R.color.wikia_color_3)
                .centerCrop()
                .into(imageView);
    }

    /**
     * Asks for a square of size by size pixels in ZOOM_CROP mode, so the server crops the image to
     * fill the square.
     */
    protected String getVignetteUrl(FeedItem feedItem, int size) {
        return new Vignette(feedItem.getImageUrl())
                .mode(ZOOM_CROP)
                .size(size, size)
                .getUrl();
    }
}
