package com.cydanix.commons.ads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;

/**
 * An ad listener that does nothing until a subclass overrides a callback.
 */
public abstract class BaseAdListener implements AdListener {

    @Override
    public void onAdClicked(Ad ad) {
    }
}
