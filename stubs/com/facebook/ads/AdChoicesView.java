// Stand-in for Facebook Audience Network (ad service, not rebuilt): plain local ads, no network.
// The "ad choices" mark: a small label.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdChoicesView extends TextView {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("Ad");
    }
}
