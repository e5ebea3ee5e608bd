/*
 * Shows native ads from the home feed ads provider as home feed cards that reuse the regular feed
 * item layout. The manager matches FeedAdItem entries and creates FeedAdViewHolder instances that
 * all share one provider, one wiki domain and one map from ad position to ad id. On bind a holder
 * reuses the ad already tied to that position or takes the next one from the provider, fills the
 * card and registers impression and click tracking. With no ad the card collapses to zero height.
 */
package com.cydanix.singlewikia.ui.homefeed.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.appunite.rx.android.adapter.ViewHolderManager;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.NativeAd;
import com.google.common.collect.Maps;
import com.cydanix.commons.ads.AdsProvider;
import com.cydanix.commons.ads.AdsProviderFactory;
import com.cydanix.commons.ads.BaseAdListener;
import com.cydanix.library.tracker.TrackerUtil;
import com.cydanix.library.ui.homefeed.adapter.FeedAdItem;
import com.cydanix.singlewikia.R;
import com.cydanix.singlewikia.module.ConfigHelper;

import java.util.Map;

import javax.annotation.Nonnull;

public class FeedAdHolderManager implements ViewHolderManager {

    @Nonnull
    private final AdsProvider adsProvider;
    @Nonnull
    private final String domain;
    /**
     * Maps an ad position to the id of the ad shown there, so rebinding that position shows the
     * same ad instead of taking a new one, whichever holder binds it.
     */
    private final Map<Integer, String> adIds = Maps.newHashMap();

    /**
     * The provider and wiki domain are resolved once from the context. All holders share them and
     * the ad ids.
     */
    public FeedAdHolderManager(@Nonnull Context context) {
        this.adsProvider = AdsProviderFactory.getHomeFeedAdsProvider(context);
        this.domain = new ConfigHelper(context).getWikiData().getDomain();
    }

    @Override
    public boolean matches(@Nonnull BaseAdapterItem item) {
        return item instanceof FeedAdItem;
    }

    @Nonnull
    @Override
    public BaseViewHolder createViewHolder(@Nonnull ViewGroup parent, @Nonnull LayoutInflater inflater) {
        final View view = inflater.inflate(R.layout.home_feed_item, parent, false);
        return new FeedAdViewHolder(view, adsProvider, domain, adIds);
    }

    private static class FeedAdViewHolder extends BaseViewHolder<FeedAdItem> {
        private final Map<Integer, String> adIds;
        private final AdsProvider adsProvider;
        private final String domain;

        private final ImageView image;
        private final TextView title;
        private final TextView description;
        private final TextView type;
        private final TextView callToAction;
        private final ViewGroup adChoicesContainer;

        public FeedAdViewHolder(@Nonnull View itemView, AdsProvider adsProvider, String domain,
                                Map<Integer, String> adIds) {
            super(itemView);
            this.adsProvider = adsProvider;
            this.domain = domain;
            this.adIds = adIds;

            image = (ImageView) itemView.findViewById(R.id.content_image);
            title = (TextView) itemView.findViewById(R.id.content_title);
            description = (TextView) itemView.findViewById(R.id.content_description);
            type = (TextView) itemView.findViewById(R.id.content_type_label);
            callToAction = (TextView) itemView.findViewById(R.id.content_creator);
            adChoicesContainer = (ViewGroup) itemView.findViewById(R.id.ad_choices_container);

            // These parts are set once per holder because they do not depend on which ad is bound:
            // the sponsored label, the call-to-action color and the visible AdChoices container.
            type.setText(itemView.getContext().getString(R.string.sponsored).toUpperCase());
            callToAction.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.wikia_color_5));
            adChoicesContainer.setVisibility(View.VISIBLE);

            // The share, start discussion, avatar and date views belong to content cards and have
            // no meaning for an ad, so they are hidden.
            itemView.findViewById(R.id.content_share).setVisibility(View.GONE);
            itemView.findViewById(R.id.content_start_discussion).setVisibility(View.GONE);
            itemView.findViewById(R.id.content_creator_avatar).setVisibility(View.GONE);
            itemView.findViewById(R.id.content_creation_date).setVisibility(View.GONE);
        }

        @Override
        public void bind(@Nonnull FeedAdItem item) {
            final NativeAd ad;
            final String adId = adIds.get(item.getAdPosition());

            // A position seen before asks the provider for that same ad by id, and only a new
            // position consumes the next ad. If either call returns null, the card is hidden, even
            // for a position that had an ad before.
            if (adId != null) {
                ad = adsProvider.getAdById(adId);
            } else {
                ad = adsProvider.getNextAd();
            }

            if (ad != null) {
                // The id is stored again on every successful bind, which keeps the position tied
                // to this ad. A position that got no ad stays unmapped and tries getNextAd again
                // on its next bind.
                adIds.put(item.getAdPosition(), ad.getId());

                // Height and visibility are restored because a recycled holder may have been
                // collapsed by an earlier bind that had no ad.
                itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                itemView.setVisibility(View.VISIBLE);

                title.setText(ad.getAdTitle());
                description.setText(ad.getAdBody());
                callToAction.setText(ad.getAdCallToAction());
                // Cleared first, so a rebound holder does not stack a second AdChoices view next
                // to the previous ad's.
                adChoicesContainer.removeAllViews();

                adChoicesContainer.addView(new AdChoicesView(itemView.getContext(), ad, true));

                Glide.with(itemView.getContext())
                        .load(ad.getAdCoverImage().getUrl())
                        .into(image);

                setAdListener(ad);

                // Registering the whole card hands it to the ad SDK, so taps anywhere on the card
                // count as interactions with this ad.
                ad.registerViewForInteraction(itemView);
            } else {
                // Hiding alone would still reserve space in the list, so the height is also set to
                // zero.
                itemView.setVisibility(View.GONE);
                itemView.getLayoutParams().height = 0;
            }
        }

        /**
         * The listeners are set anew on each bind, so impressions and taps are tracked with this
         * holder's domain under the home label.
         */
        private void setAdListener(NativeAd ad) {
            ad.setImpressionListener(new ImpressionListener() {
                @Override
                public void onLoggingImpression(Ad ad) {
                    TrackerUtil.feedPostAdImpression("home", domain);
                }
            });

            ad.setAdListener(new BaseAdListener() {
                @Override
                public void onAdClicked(Ad ad) {
                    TrackerUtil.feedPostAdTapped("home", domain);
                }
            });
        }
    }
}
