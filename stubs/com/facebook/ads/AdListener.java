// Stand-in for Facebook Audience Network (ad service, not rebuilt): plain local ads, no network.
package com.facebook.ads;

public interface AdListener {

    void onAdClicked(Ad ad);
}
