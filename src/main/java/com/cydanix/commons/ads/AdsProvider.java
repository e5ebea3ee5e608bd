/*
 * Contract for a source of native ads that callers can wait on, take in turn or by id, refresh and
 * unregister; EmptyAdsProvider implements it with no ads.
 */
package com.cydanix.commons.ads;

import com.facebook.ads.NativeAd;

import org.jetbrains.annotations.Nullable;

public interface AdsProvider {

	boolean isAdLoaded();

	int getAdsCount();

	@Nullable
	NativeAd getNextAd();

	@Nullable
	NativeAd getAdByIdOrNext(String adId);

	@Nullable
	NativeAd getAdById(String adId);

	void waitForAdsToLoad();

	boolean hasDefaultLocale();

	boolean shouldBeRefreshed();

	void refreshAds();

	void unregisterAds();
}
