/*
 * Checks ad rows that a UniversalAdapter renders inside a RecyclerView under Robolectric. Each
 * test gets an AdsProvider from AdsProviderFactory, drains the main looper, waits for ads and only
 * then lays out a one-item list through the show helpers. It then inspects the first child. The
 * square ad test keeps one Ad model across a rebind to check that its ad id holds. It also checks
 * that a tap logs an analytics line, then clears the network and builds a new provider to see the
 * row collapse.
 */
package com.cydanix.library.manager;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydanix.commons.ads.AdsProvider;
import com.cydanix.commons.ads.AdsProviderFactory;
import com.cydanix.commons.recycler.universal.UniversalAdapter;
import com.cydanix.commons.recycler.universal.ViewHolderManager;
import com.cydanix.library.R;
import com.cydanix.library.model.Ad;
import com.cydanix.singlewikia.ui.discussions.HomeDiscussionsAdHolderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ad rows in a universal list. A square ad row shows an ad, keeps it on a later bind and reports taps; without ads
 * (offline) the row takes no space. A home discussions ad row shows an ad as the thread lists do.
 */
@RunWith(RobolectricTestRunner.class)
public class SquareAdRowsTest {

    @Test
    public void adRowShowsKeepsAndTracksItsAdAndCollapsesWithoutOne() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdsProvider provider = AdsProviderFactory.getCategoryAdsProvider(activity);
        // Draining the main looper first lets anything the provider posted there while being
        // created run before the test blocks on the ads.
        shadowOf(Looper.getMainLooper()).idle();
        provider.waitForAdsToLoad();
        Ad ad = new Ad();
        RecyclerView list = show(activity, provider, ad);
        View row = list.getChildAt(0);
        // The bind writes the chosen ad id into the Ad model itself, so the id is read after show
        // and compared again after the rebind.
        String adId = ad.getAdId();
        assertNotNull(adId);
        assertEquals(View.VISIBLE, row.getVisibility());
        // The expected title is looked up by that same id, so the row must show the ad whose id it
        // stored, not merely any ad.
        assertEquals(provider.getAdByIdOrNext(adId).getAdTitle(), ((TextView) row.findViewById(R.id.ad_title)).getText().toString());

        // notifyItemChanged, another measure and layout pass and a looper drain force a second
        // bind of the same Ad; the id must stay adId, so a rebind reuses the stored ad instead of
        // taking the next one.
        list.getAdapter().notifyItemChanged(0);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(adId, ad.getAdId());
        list.getChildAt(0).performClick();
        // Only the newest entry under the GoogleAnalytics tag is checked, so the click must be the
        // last thing tracked.
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").get(ShadowLog.getLogsForTag("GoogleAnalytics").size() - 1)
                .msg.contains("square-ad-tapped"));

        // With no active network info the device looks offline; a fresh provider is created
        // afterwards so it starts in that state.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list = show(activity, AdsProviderFactory.getCategoryAdsProvider(activity), new Ad());
        assertEquals(View.GONE, list.getChildAt(0).getVisibility());
    }

    @Test
    public void homeDiscussionsAdRowShowsAnAd() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdsProvider provider = AdsProviderFactory.getHomeDiscussionsAdsProvider(activity);
        shadowOf(Looper.getMainLooper()).idle();
        provider.waitForAdsToLoad();
        View row = show(activity, new HomeDiscussionsAdHolderManager(provider, "127.0.0.1:8617"), new Ad()).getChildAt(0);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertTrue(((TextView) row.findViewById(R.id.ad_title)).getText().length() > 0);
    }

    /**
     * Wraps the provider in a SquareAdHolderManager with fixed arguments and delegates to the
     * general show.
     */
    private static RecyclerView show(Activity activity, AdsProvider provider, Ad ad) {
        return show(activity, new SquareAdHolderManager("127.0.0.1:8617", 1080, "search", provider), ad);
    }

    /**
     * The list is measured and laid out by hand at 1080x1920 because it is never attached to the
     * activity's window; without this pass getChildAt(0) would have no row to return.
     */
    private static RecyclerView show(Activity activity, ViewHolderManager manager, Ad ad) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        UniversalAdapter adapter = new UniversalAdapter(Collections.singletonList(manager));
        adapter.setItems(Arrays.asList(ad));
        list.setAdapter(adapter);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
