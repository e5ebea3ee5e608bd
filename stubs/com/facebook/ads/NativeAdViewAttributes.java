// Stand-in for Facebook Audience Network (ad service, not rebuilt): plain local ads, no network.
package com.facebook.ads;

import android.graphics.Color;

public class NativeAdViewAttributes {

    public int getButtonTextColor() {
        return Color.WHITE;
    }

    public int getButtonColor() {
        return Color.rgb(0, 90, 160);
    }
}
