// Stand-in for Facebook Audience Network (ad service, not rebuilt): plain local ads, no network.
package com.facebook.ads;

public interface ImpressionListener {

    void onLoggingImpression(Ad ad);
}
