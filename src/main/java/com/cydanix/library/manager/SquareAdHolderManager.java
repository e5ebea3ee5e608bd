/*
 * Renders native ads as square cards in a universal recycler list. The manager claims any Ad item,
 * inflates the ad layout, and gives each new holder the domain, the tracking context, the provider
 * and an image edge derived from screen width. On bind, the holder swaps the row's Ad model for a
 * native ad from the shared AdsProvider. It hides the card when no ad is returned, and otherwise
 * fills in the title, call-to-action, icon and AdChoices view. Two nested listeners report
 * impressions and taps to TrackerUtil, and the tap listener carries the tracking context and
 * domain.
 */
package com.cydanix.library.manager;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdViewAttributes;
import com.google.common.base.Preconditions;
import com.cydanix.commons.ads.AdsProvider;
import com.cydanix.commons.ads.BaseAdListener;
import com.cydanix.commons.recycler.universal.BaseViewHolder;
import com.cydanix.commons.recycler.universal.ItemWrapper;
import com.cydanix.commons.recycler.universal.ViewHolderManager;
import com.cydanix.library.R;
import com.cydanix.library.model.Ad;
import com.cydanix.library.tracker.TrackerUtil;

public class SquareAdHolderManager implements ViewHolderManager {

    private final String domain;
    private final AdsProvider adsProvider;
    private int imageSize;
    private final String trackingContext;

    public SquareAdHolderManager(String domain, int screenWidth, String trackingContext, AdsProvider adsProvider) {
        this.domain = domain;
        this.adsProvider = adsProvider;
        // The image edge is two fifths of the screen width using integer division, so 1080 px
        // gives 2160 / 5 = 432 px.
        imageSize = screenWidth * 2 / 5;
        this.trackingContext = trackingContext;
    }

    @Override
    public boolean matches(Object object) {
        // Every Ad instance is claimed whatever its contents, and a null item never matches.
        return object instanceof Ad;
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View card = inflater.inflate(R.layout.item_ad, parent, false);
        return new SquareAdViewHolder(card, domain, imageSize, trackingContext, adsProvider);
    }

    public static class SquareAdViewHolder extends BaseViewHolder<ItemWrapper<Ad>> {

        private final TextView title;
        private final TextView actionButton;
        private final ImageView image;
        private final ViewGroup adChoiceContainer;
        private final String domain;
        private final int imageSize;
        private final String trackingContext;
        private final AdsProvider adsProvider;

        public SquareAdViewHolder(View itemView, String domain, int imageSize, String trackingContext, AdsProvider adsProvider) {
            super(itemView);
            this.adsProvider = adsProvider;
            adChoiceContainer = (ViewGroup) itemView.findViewById(R.id.ad_choices_container);
            title = (TextView) itemView.findViewById(R.id.ad_title);
            actionButton = (TextView) itemView.findViewById(R.id.ad_action_button);
            image = (ImageView) itemView.findViewById(R.id.ad_image);
            this.domain = domain;
            this.imageSize = imageSize;
            this.trackingContext = trackingContext;
            // Caps the ImageView at the square edge so the card stays bounded both before and
            // after the icon loads.
            image.setMaxHeight(imageSize);
            image.setMaxWidth(imageSize);
        }

        @Override
        public void bind(ItemWrapper<Ad> row) {
            Ad ad = row.getItem();
            // The provider is asked using the row's stored id. The id of whatever ad comes back is
            // written onto the row, so a later bind of the same row passes that id again.
            NativeAd preloadedAd = adsProvider.getAdByIdOrNext(ad.getAdId());
            if(preloadedAd != null) {
                ad.setAdId(preloadedAd.getId());
            }
            bind(preloadedAd);
        }

        public void bind(@Nullable NativeAd ad) {
            // Without an ad the card is collapsed with GONE so it takes no space in the list. The
            // other branch sets VISIBLE again when a recycled holder receives an ad.
            if (ad == null) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);
                // Registers the whole card as the interactive ad area, and new impression and
                // click listeners are attached on every bind.
                ad.registerViewForInteraction(Preconditions.checkNotNull(itemView));
                ad.setImpressionListener(new TrackingImpressionListener());
                ad.setAdListener(new TrackingAdListener(trackingContext, domain));
                // A recycled holder still holds the AdChoices view from its previous bind, so the
                // container is emptied before the new one is added.
                adChoiceContainer.removeAllViews();
                adChoiceContainer.addView(new AdChoicesView(adChoiceContainer.getContext(), ad, true));
                title.setText(ad.getAdTitle());
                actionButton.setText(ad.getAdCallToAction());
                // The icon is requested at imageSize by imageSize pixels, which matches the max
                // bounds set in the constructor, and a placeholder is shown until it arrives.
                Glide.with(image.getContext())
                        .load(ad.getAdIcon().getUrl())
                        .placeholder(R.drawable.image_placeholder)
                        .override(imageSize, imageSize)
                        .into(image);

                // Button text and background colours are changed only when the ad supplies view
                // attributes.
                if (ad.getAdViewAttributes() != null) {
                    NativeAdViewAttributes attributes = ad.getAdViewAttributes();
                    actionButton.setTextColor(attributes.getButtonTextColor());
                    actionButton.setBackgroundColor(attributes.getButtonColor());
                }
            }
        }
    }

    /**
     * Counts each impression the ad SDK logs; the ad argument is not used.
     */
    private static final class TrackingImpressionListener implements ImpressionListener {
        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {
            TrackerUtil.squareAdImpression();
        }
    }

    private static final class TrackingAdListener extends BaseAdListener {

        private final String context;
        private final String domain;

        TrackingAdListener(String context, String domain) {
            this.context = context;
            this.domain = domain;
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {
            // Reports a tap on the ad with the tracking context and the domain given when the
            // listener was created.
            TrackerUtil.squareAdTapped(context, domain);
        }
    }
}
