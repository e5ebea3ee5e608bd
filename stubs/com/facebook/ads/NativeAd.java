// Stand-in for Facebook Audience Network (ad service, not rebuilt): plain local ads, no network.
// A local ad: fixed texts, no images; a click on its view and its first showing are reported to the listeners.
package com.facebook.ads;

import android.view.View;

public class NativeAd implements Ad {

    /**
     * Unlike the SDK's image, which carries the ad's picture, getUrl here gives null and getHeight
     * 0.
     */
    public static class Image {

        public String getUrl() {
            return null;
        }

        public int getHeight() {
            return 0;
        }
    }

    private final String id;
    private AdListener adListener;
    private ImpressionListener impressionListener;
    private View registeredView;

    public NativeAd(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getAdTitle() {
        return "Local ad " + id;
    }

    public String getAdBody() {
        return "A plain local ad in place of the ad service.";
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public Image getAdCoverImage() {
        return new Image();
    }

    public Image getAdIcon() {
        return new Image();
    }

    public NativeAdViewAttributes getAdViewAttributes() {
        return null;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setImpressionListener(ImpressionListener impressionListener) {
        this.impressionListener = impressionListener;
    }

    public void registerViewForInteraction(View view) {
        unregisterView();
        registeredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(NativeAd.this);
                }
            }
        });
        // The impression is reported on each registration, not once the ad is actually shown as in
        // the SDK.
        if (impressionListener != null) {
            impressionListener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }
}
