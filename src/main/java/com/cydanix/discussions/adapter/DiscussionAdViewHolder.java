/*
 * Binds a native ad into a discussion list row. bind takes an ad from the provider, fills the
 * icon, title, body, sponsored label, cover image and call-to-action, and then registers the row
 * for the ad's interaction handling. Impression and click callbacks post tracking events, and
 * click events are tagged with the domain passed to the constructor. recycle releases the avatar
 * when the row is reused.
 */
package com.cydanix.discussions.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.NativeAd;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.cydanix.commons.ads.AdsProvider;
import com.cydanix.commons.ads.BaseAdListener;
import com.cydanix.commons.view.AvatarView;
import com.cydanix.discussions.R;
import com.cydanix.discussions.tracker.DiscussionsTrackerUtil;

public class DiscussionAdViewHolder extends RecyclerView.ViewHolder {

    private final ViewGroup adChoiceContainer;
    private final TextView adTitle;
    private final TextView adSponsored;
    private final TextView adBody;
    private final AvatarView adIcon;
    private final ImageView adImage;
    private final TextView adButton;
	private final String domain;

	public DiscussionAdViewHolder(@NonNull View itemView, @NonNull String domain) {
		super(Preconditions.checkNotNull(itemView));
		// The checked domain is kept for tagging click-tracking events.
		this.domain = com.cydanix.api.util.Preconditions.checkNotEmpty(domain);
		adChoiceContainer = (ViewGroup) itemView.findViewById(R.id.ad_choices_container);
		adTitle = (TextView) itemView.findViewById(R.id.ad_title);
		adSponsored = (TextView) itemView.findViewById(R.id.ad_sponsored);
		adBody = (TextView) itemView.findViewById(R.id.ad_body);
		adIcon = (AvatarView) itemView.findViewById(R.id.ad_icon);
		adImage = (ImageView) itemView.findViewById(R.id.ad_image);
		adButton = (TextView) itemView.findViewById(R.id.ad_action_button);

        adIcon.setUpAvatarSize(AvatarView.AvatarSize.SMALL_30, false);
    }

    public void bind(@NonNull AdsProvider adsProvider, String adId) {
        Preconditions.checkNotNull(adsProvider);
		NativeAd ad = adsProvider.getAdByIdOrNext(adId);
		// With no ad, the row is hidden rather than removed. Because holders are reused, a later
		// bind that finds an ad makes the row visible again.
		if (ad == null) {
			itemView.setVisibility(View.GONE);
			return;
		}else{
	        itemView.setVisibility(View.VISIBLE);
		}
		adIcon.loadAvatar(ad.getAdIcon().getUrl(), true);
		adTitle.setText(ad.getAdTitle());
		adBody.setText(ad.getAdBody());

		// The body is hidden when it is missing or blank after trimming.
		if (Strings.isNullOrEmpty(Strings.nullToEmpty(ad.getAdBody()).trim())) {
			adBody.setVisibility(View.GONE);
		}else{
	        adBody.setVisibility(View.VISIBLE);
		}

		Context context = itemView.getContext();
		// The container is cleared first because holders are reused. Without this, each bind would
		// stack another choices view.
		adChoiceContainer.removeAllViews();
		adChoiceContainer.addView(new AdChoicesView(context, ad, true));
		// For example, the label becomes " • " followed by the localized sponsored string.
		String sponsored = " • " + context.getString(R.string.sponsored);
		adSponsored.setText(sponsored);
		// Setting the minimum height from the cover image's reported height reserves space while
		// the image loads behind the placeholder.
		adImage.setMinimumHeight(ad.getAdCoverImage().getHeight());
		Glide.with(adImage.getContext())
			.load(ad.getAdCoverImage().getUrl())
			.placeholder(R.drawable.hero_placeholder)
			.fitCenter()
			.into(adImage);
		adButton.setText(ad.getAdCallToAction());

		// The whole row becomes the ad's interactive area. Both listeners are replaced on every
		// bind, so only the current ad's events are tracked.
		ad.registerViewForInteraction(itemView);
        ad.setImpressionListener(new ThreadAdImpressionListener());

        ad.setAdListener(new ThreadAdListener(domain));
	}

	public void recycle() {
		adIcon.recycle();
    }

	/**
	 * Posts an ad impression event each time the ad logs an impression.
	 */
	private static class ThreadAdImpressionListener implements ImpressionListener {

		@Override
		public void onLoggingImpression(Ad ad) {
			DiscussionsTrackerUtil.postAdImpression();
		}
	}

	/**
	 * Posts click tracking with the fixed source "discussions" and the domain given to this row's
	 * holder.
	 */
	private static class ThreadAdListener extends BaseAdListener {
		private final String domain;

		private ThreadAdListener(String domain) {
			this.domain = domain;
		}

		@Override
		public void onAdClicked(com.facebook.ads.Ad ad) {
			DiscussionsTrackerUtil.postAdTapped("discussions", domain);
		}
	}
}
