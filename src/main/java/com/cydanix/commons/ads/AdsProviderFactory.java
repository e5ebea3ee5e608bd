/*
 * Hands out one ads provider per screen placement, cached in static fields and reused across
 * calls. Each getter goes through getAdsProvider, which returns the shared empty provider when ads
 * are disabled or there is no network. Otherwise it builds a new provider when none is cached or
 * the default locale has changed, and reuses the cached one in all other cases, refreshing it if
 * it asks to be. Placements flagged with refresh get a LoadMoreAdsProvider and the others a
 * BaseAdsProvider, each requesting one ad.
 */
package com.cydanix.commons.ads;

import android.content.Context;

import com.cydanix.commons.utils.NetworkUtils;

public final class AdsProviderFactory {

	private static final String PLACEMENT_ID_CATEGORY = "YOUR_PLACEMENT_ID_CATEGORY";
	private static final String PLACEMENT_ID_HOME_CATEGORY = "YOUR_PLACEMENT_ID_HOME_CATEGORY";
	private static final String PLACEMENT_ID_WIKI_CURATED_CONTENT = "YOUR_PLACEMENT_ID_WIKI_CURATED_CONTENT";
	private static final String PLACEMENT_ID_HOME_FEED = "YOUR_PLACEMENT_ID_HOME_FEED";
	private static final String PLACEMENT_ID_THREADS = "YOUR_PLACEMENT_ID_THREADS";
	private static final String PLACEMENT_ID_HOME_DISCUSSIONS = "YOUR_PLACEMENT_ID_HOME_DISCUSSIONS";

	private static AdsProvider threadsAdsProvider;
	private static AdsProvider homeCategoryAdsProvider;
	private static AdsProvider homeFeedAdsProvider;
	private static AdsProvider categoryAdsProvider;
	private static AdsProvider wikiCuratedContentAdsProvider;
	private static AdsProvider homeDiscussionsAdsProvider;

	public static final AdsProvider EMPTY_ADS_PROVIDER = new EmptyAdsProvider();

	private AdsProviderFactory() {
	}

	public static AdsProvider getHomeDiscussionsAdsProvider(Context context) {
		// The field is overwritten with whatever comes back, so an empty provider returned while
		// offline replaces a real one. Since the empty provider reports no default locale, the
		// next call with ads allowed builds a fresh provider.
		homeDiscussionsAdsProvider = getAdsProvider(context, homeDiscussionsAdsProvider, "HomeDiscussionsAdsProvider", PLACEMENT_ID_HOME_DISCUSSIONS, 1, false);
		return homeDiscussionsAdsProvider;
	}

	public static AdsProvider getCategoryAdsProvider(Context context) {
		categoryAdsProvider = getAdsProvider(context, categoryAdsProvider, "CategoryAdsProvider", PLACEMENT_ID_CATEGORY, 1, true);
		return categoryAdsProvider;
	}

	public static AdsProvider getWikiCuratedContentAdsProvider(Context context) {
		wikiCuratedContentAdsProvider = getAdsProvider(context, wikiCuratedContentAdsProvider, "WikiCuratedContentAdsProvider", PLACEMENT_ID_WIKI_CURATED_CONTENT, 1, true);
		return wikiCuratedContentAdsProvider;
	}

	public static AdsProvider getThreadsAdsProvider(Context context) {
		threadsAdsProvider = getAdsProvider(context, threadsAdsProvider, "ThreadsAdsProvider", PLACEMENT_ID_THREADS, 1, true);
		return threadsAdsProvider;
	}

	public static AdsProvider getHomeCategoryAdsProvider(Context context) {
		homeCategoryAdsProvider = getAdsProvider(context, homeCategoryAdsProvider, "HomeCategoryAdsProvider", PLACEMENT_ID_HOME_CATEGORY, 1, false);
		return homeCategoryAdsProvider;
	}

	public static AdsProvider getHomeFeedAdsProvider(Context context) {
		homeFeedAdsProvider = getAdsProvider(context, homeFeedAdsProvider, "HomeFeedAdsProvider", PLACEMENT_ID_HOME_FEED, 1, true);
		return homeFeedAdsProvider;
	}

	/**
	 * A false hasDefaultLocale means the default locale differs from the one at creation, so the
	 * cached provider is replaced rather than reused.
	 */
	private static AdsProvider getAdsProvider(Context context, AdsProvider currentAdsProvider, String tag, String placementId, int numberOfAds, boolean refresh) {
		AdsProvider adsProvider;
		if (!shouldLoadAds(context)) {
			adsProvider = EMPTY_ADS_PROVIDER;
		} else if (currentAdsProvider == null || !currentAdsProvider.hasDefaultLocale()) {
			adsProvider = refresh ? new LoadMoreAdsProvider(context, tag, placementId, numberOfAds) : new BaseAdsProvider(context, tag, placementId, numberOfAds);
		} else {
			adsProvider = currentAdsProvider;

			if (currentAdsProvider.shouldBeRefreshed()) {
				currentAdsProvider.refreshAds();
			}
		}
		return adsProvider;
	}

	/**
	 * Reads the preferences anew on each call, so a change made through setAdEnabled applies at
	 * the next getter call.
	 */
	private static boolean shouldLoadAds(Context context) {
		AdPreferences adPreferences = new AdPreferences(context);
		return adPreferences.isAdEnabled() && NetworkUtils.isNetworkConnected(context);
	}
}
