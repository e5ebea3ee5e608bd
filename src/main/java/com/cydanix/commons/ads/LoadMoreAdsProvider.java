package com.cydanix.commons.ads;

import android.content.Context;
import android.support.annotation.Nullable;

import com.facebook.ads.NativeAd;

/**
 * A provider that loads another batch of ads once it has handed out all it had.
 */
class LoadMoreAdsProvider extends BaseAdsProvider {

	LoadMoreAdsProvider(Context context, String tag, String placementId, int numberOfAds) {
		super(context, tag, placementId, numberOfAds);
	}

	@Override
	@Nullable
	public NativeAd getNextAd() {
		final NativeAd nativeAd = super.getNextAd();
		if (nativeAd == null && isLoaded()) {
			setLoaded(false);
			adsManager.loadAds();
		}
		return nativeAd;
	}
}
