/*
 * Runs the category ads provider under Robolectric: once the main looper idles and the ads load,
 * the next ad can be fetched again by its id, and the factory hands back the same provider on a
 * second call. With no active network, the factory answers with its empty provider instead.
 */
package com.cydanix.commons.ads;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.facebook.ads.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsProviderFactoryTest {

    @Test
    public void providerHandsOutAdsKeepsThemByIdAndIsEmptyOffline() {
        Context context = RuntimeEnvironment.getApplication();
        AdsProvider provider = AdsProviderFactory.getCategoryAdsProvider(context);
        // Runs the work posted to the main looper before blocking on the load.
        shadowOf(Looper.getMainLooper()).idle();
        provider.waitForAdsToLoad();

        NativeAd first = provider.getNextAd();
        assertNotNull(first);
        assertSame(first, provider.getAdByIdOrNext(first.getId()));
        assertSame(provider, AdsProviderFactory.getCategoryAdsProvider(context));

        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertSame(AdsProviderFactory.EMPTY_ADS_PROVIDER, AdsProviderFactory.getCategoryAdsProvider(context));
    }
}
