/*
 * Wraps a NativeAdsManager for one placement, starting the load in the constructor and listening
 * for its result. Both callbacks set the loaded flag and wake threads blocked in waitForAdsToLoad,
 * which waits at most three seconds; an error counts as loaded too. Ads handed out by getNextAd
 * are cached by id, so the same ad can be fetched again and later unregistered. The locale at
 * construction is kept so the factory can tell when to rebuild the provider.
 */
package com.cydanix.commons.ads;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class BaseAdsProvider implements NativeAdsManager.Listener, AdsProvider {
	private static final long LOADING_TIMEOUT = 3000;
	/**
	 * With lastRefreshTime starting at 0, the first refresh check passes as soon as loading has
	 * finished with no ads.
	 */
	private static final long REFRESH_MIN_INTERVAL_MS = 20000;

	protected final NativeAdsManager adsManager;

	protected final Map<String, NativeAd> adsById = new HashMap<>();

	private final Object loadingLock = new Object();

	private final Locale locale;

	protected final String tag;

	private long lastRefreshTime = 0;

	/**
	 * Guarded by loadingLock; it means a load attempt has finished, not that any ads arrived.
	 */
	private boolean isLoaded = false;

	protected BaseAdsProvider(Context context, String tag, String placementId, int numberOfAds) {
		this.tag = tag;
		locale = Locale.getDefault();
		adsManager = new NativeAdsManager(context.getApplicationContext(), placementId, numberOfAds);
		adsManager.setListener(this);
		adsManager.loadAds();
	}

	@CallSuper
	@Override
	public void onAdsLoaded() {
		// Calling notifyAll before setting the flag works because both happen under the lock, and
		// woken waiters can only resume after the lock is released.
		synchronized (loadingLock) {
			loadingLock.notifyAll();
			setLoaded(true);
			Log.i(tag, "ads loaded");
		}
	}

	@CallSuper
	@Override
	public void onAdError(AdError adError) {
		synchronized (loadingLock) {
			loadingLock.notifyAll();
			setLoaded(true);
			Log.i(tag, "ads loading error: " + adError.getErrorMessage());
		}
	}

	@Override
	public boolean isAdLoaded() {
		return adsManager.isLoaded();
	}

	protected boolean isLoaded() {
		synchronized (loadingLock) {
			return isLoaded;
		}
	}

	protected void setLoaded(boolean isLoaded) {
		synchronized (loadingLock) {
			this.isLoaded = isLoaded;
		}
	}

	@Override
	public boolean shouldBeRefreshed() {
		// Example: loaded with 0 ads and the last refresh 25 s ago gives true; 10 s ago gives
		// false, and so does any state with ads or still loading.
		boolean invalidContent = isLoaded() && getAdsCount() == 0;

		if (invalidContent) {
			long currentTime = System.currentTimeMillis();
			return (currentTime - lastRefreshTime) > REFRESH_MIN_INTERVAL_MS;
		}
		return false;
	}

	@Override
	public void refreshAds() {
		lastRefreshTime = System.currentTimeMillis();
		adsManager.loadAds();
	}

	@Override
	public void unregisterAds() {
		// Only views and listeners are detached; the ads stay in the map and can still be returned
		// by id.
		Set<String> keys = adsById.keySet();
		for (String key : keys) {
			NativeAd nativeAd = adsById.get(key);
			if (nativeAd != null) {
				nativeAd.unregisterView();
				nativeAd.setAdListener(null);
				nativeAd.setImpressionListener(null);
			}
		}
	}

	@Override
	public int getAdsCount() {
		if (!isAdLoaded()) {
			return 0;
		}
		return adsManager.getUniqueNativeAdCount();
	}

	@Override
	@Nullable
	public NativeAd getNextAd() {
		NativeAd nativeAd = adsManager.nextNativeAd();
		if (nativeAd != null) {
			adsById.put(nativeAd.getId(), nativeAd);
		}
		return nativeAd;
	}

	@Override
	@Nullable
	public NativeAd getAdByIdOrNext(String adId) {
		final NativeAd ad;
		if (adsById.containsKey(adId)) {
			Log.i(tag, "getting an ad from cache by id: " + adId);
			ad = adsById.get(adId);
		} else {
			Log.i(tag, "ad not found in cache");
			ad = getNextAd();
		}

		return ad;
	}

	@Override
	@Nullable
	public NativeAd getAdById(String adId) {
		return adsById.get(adId);
	}

	@Override
	public void waitForAdsToLoad() {
		if (!isLoaded()) {
			try {
				synchronized (loadingLock) {
					// Rechecked under the lock so a callback that ran after the first check is not
					// missed. The wait also ends on timeout or interrupt, after which ads may
					// still be unloaded.
					if (!isLoaded) {
						loadingLock.wait(LOADING_TIMEOUT);
					}
				}
			} catch (InterruptedException ignore) {
			}
		}
	}

	@Override
	public boolean hasDefaultLocale() {
		return Locale.getDefault().equals(locale);
	}
}
