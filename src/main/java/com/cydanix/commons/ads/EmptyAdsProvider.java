/*
 * No-op provider returned when ads are off or there is no network: it reports no ads and returns
 * null for every lookup. Because hasDefaultLocale returns false, the factory replaces it with a
 * real provider once ads can load.
 */
package com.cydanix.commons.ads;

import android.support.annotation.Nullable;

import com.facebook.ads.NativeAd;

class EmptyAdsProvider implements AdsProvider {

	@Override
	public boolean isAdLoaded() {
		return false;
	}

	@Override
	public int getAdsCount() {
		return 0;
	}

	@Override
	public NativeAd getNextAd() {
		return null;
	}

	@Override
	public NativeAd getAdByIdOrNext(String adId) {
		return null;
	}

	@Nullable
	@Override
	public NativeAd getAdById(String adId) {
		return null;
	}

	@Override
	public void waitForAdsToLoad() {

	}

	@Override
	public boolean hasDefaultLocale() {
		return false;
	}

	@Override
	public boolean shouldBeRefreshed() {
		return false;
	}

	@Override
	public void refreshAds() {

	}

	@Override
	public void unregisterAds() {

	}
}
