// Stand-in for Facebook Audience Network (ad service, not rebuilt): plain local ads, no network.
// Each loadAds() adds a batch of local ads, reported to the listener on the main looper; each ad is handed out once.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

public class NativeAdsManager {

    public interface Listener {

        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private static final AtomicInteger AD_IDS = new AtomicInteger();

    private final String placementId;
    private final int numberOfAds;
    private final Queue<NativeAd> ads = new ArrayDeque<>();
    private Listener listener;
    private boolean loaded;
    private int uniqueAdCount;

    public NativeAdsManager(Context context, String placementId, int numberOfAds) {
        this.placementId = placementId;
        this.numberOfAds = numberOfAds;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (NativeAdsManager.this) {
                    for (int i = 0; i < numberOfAds; i++) {
                        ads.add(new NativeAd(placementId + "-" + AD_IDS.incrementAndGet()));
                    }
                    uniqueAdCount += numberOfAds;
                    loaded = true;
                }
                if (listener != null) {
                    listener.onAdsLoaded();
                }
            }
        });
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    public synchronized int getUniqueNativeAdCount() {
        return uniqueAdCount;
    }

    public synchronized NativeAd nextNativeAd() {
        return ads.poll();
    }
}
