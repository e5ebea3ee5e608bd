/*
 * Robolectric tests of the in-app web view screen. Each case reaches the activity the way the app
 * does, through its intent helpers, then drives it and checks the shadows. The shared host
 * activity is the launching context. The connectivity manager's shadow is switched between no
 * network and a connected Wi-Fi network, which moves the screen between its offline view and the
 * page. Video hand-off is checked twice: through the player helper directly, and through the web
 * view's client.
 */
package com.cydanix.library.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.ViewAnimator;

import com.cydanix.commons.ui.webfragment.WebTrackingInterface;
import com.cydanix.commons.utils.IntentUtils;
import com.cydanix.library.R;
import com.cydanix.library.util.IntentActions;
import com.cydanix.singlewikia.module.ConfigHelper;
import com.cydanix.library.video.VideoHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewScreenTest {

    /**
     * Both pages use the host and port of the configured wiki's article URLs, as the article
     * test's expected URL shows.
     */
    private static final String PAGE = "http://127.0.0.1:8617/wiki/Link";
    private static final String OTHER_PAGE = "http://127.0.0.1:8617/wiki/Zelda";
    private static final String YOUTUBE_LINK = "https://www.youtube.com/watch?v=dQw4w9WgXcQ";

    private Application application;
    private Activity host;
    private ConnectivityManager connectivityManager;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // setupActivity runs the host through create, start and resume, so it can launch other
        // activities as a foreground activity would.
        host = Robolectric.setupActivity(Activity.class);
        connectivityManager = (ConnectivityManager) application.getSystemService(Application.CONNECTIVITY_SERVICE);
    }

    /**
     * Starts the screen through the app's own helper, then takes the intent that helper fired.
     * Resolving that intent against the package manager checks that the manifest maps it to
     * WebViewActivity before the activity is built.
     */
    private ActivityController<WebViewActivity> start(String url) {
        IntentUtils.startWebViewActivity(host, url);
        // getNextStartedActivity takes the intent off the application's queue, so a later call
        // sees only activities started after this one.
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(),
                application.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return open(intent);
    }

    private ActivityController<WebViewActivity> open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and the first load has already run.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    @Test
    public void opensUrlShowsOfflineViewRetriesAndShares() {
        ActivityController<WebViewActivity> controller = start(PAGE);
        WebViewActivity activity = controller.get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        ViewAnimator animator = (ViewAnimator) activity.findViewById(R.id.view_animator);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        ((WebTrackingInterface) shadowOf(webView).getJavascriptInterface("MobileTracking")).trackEvent("page-read", "Link");
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").get(0).msg.endsWith("ea=page-read el=Link"));

        // A null active network means offline: the page from the new intent does not load, and the
        // animator flips to child 1, the offline view.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        // newIntent delivers the intent to the running activity instead of building a new one.
        controller.newIntent(IntentUtils.getWebViewIntent(application, OTHER_PAGE));
        assertEquals(1, animator.getDisplayedChild());
        // Clicking the offline view retries, and while still offline the same view stays.
        activity.findViewById(R.id.no_network).performClick();
        assertEquals(1, animator.getDisplayedChild());

        // Once a connected Wi-Fi network is set, the retry loads the page that arrived while
        // offline, so the new intent's URL was kept.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.no_network).performClick();
        assertEquals(0, animator.getDisplayedChild());
        assertEquals(OTHER_PAGE, shadowOf(webView).getLastLoadedUrl());

        // The share item sends the page currently shown, not the one the screen first opened.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(OTHER_PAGE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void articleOpensAtItsPageOnTheWiki() {
        // The article intent joins the wiki's base URL with the title, spaces turned to
        // underscores: "Master Sword" becomes /wiki/Master_Sword. The toolbar keeps the title as
        // given.
        Intent intent = IntentActions.getArticleIntent(host, new ConfigHelper(host).getWikiData(), "Master Sword");
        WebViewActivity activity = open(intent).get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:8617/wiki/Master_Sword", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Master Sword", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void youtubeLinksOpenThePlayer() {
        Intent player = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://dQw4w9WgXcQ"));
        // Nothing resolves the player intent yet, so play starts no activity and shows the
        // install-or-update toast instead.
        VideoHandler.play(host, "dQw4w9WgXcQ", "youtube");
        assertNull(shadowOf(application).getNextStartedActivity());
        assertEquals(application.getString(R.string.youtube_install_or_update), ShadowToast.getTextOfLatestToast());

        // Once the package manager shadow answers the intent with any ResolveInfo, play starts the
        // player with the same vnd.youtube URI.
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(player, new ResolveInfo());
        VideoHandler.play(host, "dQw4w9WgXcQ", "youtube");
        assertEquals(player.getData(), shadowOf(application).getNextStartedActivity().getData());

        ActivityController<WebViewActivity> page = start(PAGE);
        WebView webView = (WebView) page.get().findViewById(R.id.webview);
        // The client returns false for a wiki link, so it loads in place. It takes over a YouTube
        // watch link, starting the player for the same video id and finishing the screen.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, OTHER_PAGE));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, YOUTUBE_LINK));
        assertEquals(player.getData(), shadowOf(application).getNextStartedActivity().getData());
        assertTrue(page.get().isFinishing());

        // Opening the screen directly on a YouTube link also hands off to the player and finishes
        // the activity.
        WebViewActivity video = start(YOUTUBE_LINK).get();
        assertEquals(player.getData(), shadowOf(application).getNextStartedActivity().getData());
        assertTrue(video.isFinishing());
    }
}
