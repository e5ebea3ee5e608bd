// Stand-in for Facebook Audience Network (ad service, not rebuilt): plain local ads, no network.
// Each loadAds() loads a new batch of local ads, reported to the listener on the main looper; nextNativeAd() goes
// round the loaded batch, so as many ads are handed out as are asked for.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NativeAdsManager {

    public interface Listener {

        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private static final AtomicInteger AD_IDS = new AtomicInteger();

    private final String placementId;
    private final int numberOfAds;
    private List<NativeAd> ads = new ArrayList<>();
    private Listener listener;
    private boolean loaded;
    private int next;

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
                List<NativeAd> batch = new ArrayList<>();
                for (int i = 0; i < numberOfAds; i++) {
                    batch.add(new NativeAd(placementId + "-" + AD_IDS.incrementAndGet()));
                }
                synchronized (NativeAdsManager.this) {
                    ads = batch;
                    next = 0;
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
        return ads.size();
    }

    public synchronized NativeAd nextNativeAd() {
        if (ads.isEmpty()) {
            return null;
        }
        return ads.get(next++ % ads.size());
    }
}
