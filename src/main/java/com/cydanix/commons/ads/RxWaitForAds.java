/*
 * Wraps the blocking waitForAdsToLoad in an Observable that emits one null once loading finishes
 * or times out, blocking whatever thread the subscription runs on.
 */
package com.cydanix.commons.ads;

import java.util.concurrent.Callable;

import rx.Observable;

public class RxWaitForAds {

	private final AdsProvider adsProvider;

	public RxWaitForAds(AdsProvider adsProvider) {
		this.adsProvider = adsProvider;
	}

	public Observable<Void> observable() {
		return Observable.fromCallable(new Callable<Void>() {
			@Override
			public Void call() {
				adsProvider.waitForAdsToLoad();
				return null;
			}
		});
	}
}
