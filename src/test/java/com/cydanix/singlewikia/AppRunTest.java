/*
 * Each test launches MainActivity from the package's launch intent through one shared controller,
 * which tearDown takes through pause, stop and destroy. setUp starts the local server on the
 * configured services port and clears the feed repository, so no feed carries over between tests.
 * Assertions go through waitFor, which advances the main looper in 20 ms steps and sleeps in
 * between while requests, ads and images finish on background threads. The view animator around
 * the list is read by child index to tell the feed from the error views. The server's own state
 * JSON supplies the expected titles and lets tests change the ad settings.
 */
package com.cydanix.singlewikia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.appunite.rx.android.adapter.ViewHolderManager;
import com.cydanix.api.model.homefeed.FeedCarouselType;
import com.cydanix.api.model.homefeed.FeedFandomArticle;
import com.cydanix.api.model.homefeed.FeedWikiArticle;
import com.cydanix.api.model.homefeed.ProfileData;
import com.cydanix.api.request.base.BaseRequest;
import com.cydanix.commons.ads.AdPreferences;
import com.cydanix.discussions.ui.DiscussionsReplyActivity;
import com.cydanix.discussions.ui.PostListActivity;
import com.cydanix.library.ui.homefeed.FeedItemClickInfo;
import com.cydanix.library.ui.homefeed.adapter.FeedFandomArticleItem;
import com.cydanix.library.ui.homefeed.adapter.FeedRelatedCarouselItem;
import com.cydanix.singlewikia.module.ConfigHelper;
import com.cydanix.singlewikia.module.ModulesHelper;
import com.cydanix.singlewikia.ui.homefeed.CachedFeedRepository;
import com.cydanix.singlewikia.ui.homefeed.adapter.FeedFandomArticleHolderManager;
import com.cydanix.singlewikia.ui.homefeed.adapter.relatedcarousel.manager.FeedRelatedCarouselFandomArticlesItemHolderManager;
import com.google.common.base.Supplier;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import rx.subjects.PublishSubject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app (Application, launcher Activity) against the local server, as the README's run command does: the
 * home feed job, the screens its cards open, its error and offline paths, and the phone carousel against the tablet
 * grid. The first test also writes what the screen shows to target/run/screen.png and target/run/screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunTest {

    /**
     * Child indexes of the view animator that holds the recycler view.
     */
    private static final int FEED = 0;
    private static final int CONNECTION_ERROR = 2;
    private static final int LOADING_ERROR = 3;

    private LocalServer server;
    /**
     * The last MainActivity started; tearDown takes this one down.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The port comes from the configured services URL, so the app's requests reach this
        // server.
        server = LocalServer.start(Uri.parse(BaseRequest.getServicesUrl()).getPort());
        // Each test is a fresh start of the app.
        clearFeedCache();
    }

    private static void clearFeedCache() throws Exception {
        // The map is private on the process-wide singleton, so reflection empties it. The tablet
        // test also calls this midway, after the first feed has loaded.
        Field cache = CachedFeedRepository.class.getDeclaredField("cachedSubjects");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(CachedFeedRepository.get())).clear();
    }

    @After
    public void tearDown() {
        // Null when a test never starts MainActivity, as in the rebound-rows test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void startShowsTheHomeFeedFromTheLocalServer() throws Exception {
        MainActivity activity = start();
        showsFeed(activity);

        // Phone: the first four items with an image are the carousel's pages, the others the list's rows.
        List<String> headerTitles = new ArrayList<>();
        List<String> rowTitles = new ArrayList<>();
        // Walks the server's feed for this wiki's id in order. Items with an image go to the
        // header until it has four; every other item goes to the rows. A missing title counts as
        // "".
        for (JsonElement item : server.state("feed").getAsJsonObject().getAsJsonArray(
                String.valueOf(new ConfigHelper(activity).getWikiData().getId()))) {
            JsonObject content = item.getAsJsonObject().getAsJsonObject("content");
            String title = content.has("title") ? content.get("title").getAsString() : "";
            (content.has("image") && headerTitles.size() < 4 ? headerTitles : rowTitles).add(title);
        }
        ViewPager pager = (ViewPager) activity.findViewById(R.id.home_feed_carousel_pager);
        // The pager has exactly four pages, and the first page and the first list row show the
        // first title of each group.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(headerTitles.get(0), textOf(pager.getChildAt(0), R.id.content_title));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        assertEquals(rowTitles.get(0), textOf(list.getChildAt(0), R.id.content_title));
        assertEquals("Home", bottomBarLabel(activity, R.id.tab_home));
        assertEquals("Discussions", bottomBarLabel(activity, R.id.tab_discussions));

        // Lets the images load before the screenshot.
        waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                // Never true, so waitFor runs the full 1.5 s while the images load.
                return false;
            }
        }, 1500);
        writeScreen(activity);
        // By this point the module configuration has been fetched and stored.
        assertNotNull(new ModulesHelper(activity).getConfiguration());

        // The Discussions tab takes the place of the feed and its header.
        activity.findViewById(R.id.tab_discussions).performClick();
        // Idling runs the work the tab switch posted before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The feed list is gone from the hierarchy, and the collapsing toolbar container has been
        // emptied of the header.
        assertNull(activity.findViewById(R.id.recycler_view));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.collapsing_toolbar_container)).getChildCount());
    }

    @Test
    public void feedCardsOpenTheirScreens() {
        final MainActivity activity = start();
        showsFeed(activity);
        waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                // Waits up to 5 s for the module configuration before clicking the cards.
                return new ModulesHelper(activity).getConfiguration() != null;
            }
        }, 5000);
        // The first row is the discussion thread card for post 3001 in the server's feed.
        View threadCard = ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0);
        ShadowActivity shadow = shadowOf(activity);

        threadCard.findViewById(R.id.content_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Share sends the thread's URL, which ends in /d/p/ followed by the post id.
        assertTrue(shadow.getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).endsWith("/d/p/3001"));

        threadCard.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent thread = shadow.getNextStartedActivity();
        assertEquals("3001", thread.getStringExtra("threadId"));
        // Built from the same intent, the thread screen loads its title from the server.
        assertEquals("Who is your favourite hero?", Robolectric.buildActivity(PostListActivity.class, thread)
                .setup().get().getTitle().toString());

        threadCard.findViewById(R.id.content_start_discussion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent reply = shadow.getNextStartedActivity();
        assertEquals(DiscussionsReplyActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("3001", reply.getStringExtra("threadId"));
    }

    @Test
    public void failingServerShowsTheErrorAndRetryLoadsOnceItIsBack() {
        // Every request fails, so the first load ends on the loading error view.
        server.setFailing(true);
        MainActivity activity = start();
        shows(activity, LOADING_ERROR);

        server.setFailing(false);
        // The retry button loads again, this time from the server that now answers.
        activity.findViewById(R.id.retry_btn).performClick();
        showsFeed(activity);
    }

    @Test
    public void offlineShowsNoNetworkUntilTheDeviceIsConnected() {
        // Offline before the launch, so the very first load sees no network.
        setConnected(false);
        MainActivity activity = start();
        shows(activity, CONNECTION_ERROR);

        setConnected(true);
        // Clicking the offline view retries once the device is connected.
        activity.findViewById(R.id.no_network).performClick();
        showsFeed(activity);
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp-port-mdpi")
    public void tabletShowsTheGridAndKeepsTheFeedAcrossRotation() throws Exception {
        // Under the sw600dp qualifier there is no phone carousel pager, and the portrait grid
        // fills a fourth slot.
        MainActivity activity = start();
        showsFeed(activity);
        assertNull(activity.findViewById(R.id.home_feed_carousel_pager));
        assertTrue(((ViewGroup) activity.findViewById(R.id.fourth_item)).getChildCount() > 0);

        // "+land" adds landscape to the current qualifiers; configurationChange then recreates the
        // activity under them.
        RuntimeEnvironment.setQualifiers("+land");
        // Only the retained presenter has the feed now.
        server.setFailing(true);
        clearFeedCache();
        activity = controller.configurationChange().get();
        showsFeed(activity);
        // After rotation the fourth grid slot is gone and the third is filled.
        assertNull(activity.findViewById(R.id.fourth_item));
        assertTrue(((ViewGroup) activity.findViewById(R.id.third_item)).getChildCount() > 0);
    }

    @Test
    public void everyFeedAdSlotShowsAnAdAfterScrollingAndRotationAndNoneWithAdsOff() {
        // Edits the server's configuration in place, setting feedAdStartPosition to 1 and
        // feedAdFrequency to 2 for the app's next fetch.
        JsonObject variables = server.state("wikis").getAsJsonObject().getAsJsonObject("1001").getAsJsonObject("variables");
        variables.addProperty("feedAdStartPosition", 1);
        variables.addProperty("feedAdFrequency", 2);
        // The ad settings reach the feed only at a second launch, so the helper launches twice.
        MainActivity activity = launchWithTheConfigurationsAdSettings(true);
        // Four ad rows are scrolled through, and each one shows an ad.
        assertEquals(4, adRowsScrolledThrough(activity, true));

        RuntimeEnvironment.setQualifiers("+land");
        // The recreated activity's window is shown (laid out) on visible().
        activity = controller.configurationChange().visible().get();
        showsFeed(activity);
        assertEquals(4, adRowsScrolledThrough(activity, true));

        // With adEnabled false the four ad rows are still there, but none of them shows an ad.
        variables.addProperty("adEnabled", false);
        assertEquals(4, adRowsScrolledThrough(launchWithTheConfigurationsAdSettings(false), false));
    }

    @Test
    public void reboundFeedRowsShowNothingOfTheirEarlierItems() {
        // A plain host Activity rather than MainActivity, so the controller field stays null.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(host);
        host.setContentView(parent);
        PublishSubject<FeedItemClickInfo> clicks = PublishSubject.create();
        @SuppressWarnings("unchecked")
        ViewHolderManager.BaseViewHolder<FeedRelatedCarouselItem> tile = new FeedRelatedCarouselFandomArticlesItemHolderManager(
                clicks).createViewHolder(parent, LayoutInflater.from(host));
        // The tile's view is attached to the host's window, so an image load has a view to deliver
        // into.
        parent.addView(tile.itemView);
        shadowOf(Looper.getMainLooper()).idle();
        String base = BaseRequest.getServicesUrl();
        ProfileData editor = new ProfileData(null, "Ed", null);

        // A card of an article without an author names none after one with an author.
        @SuppressWarnings("unchecked")
        ViewHolderManager.BaseViewHolder<FeedFandomArticleItem> card = new FeedFandomArticleHolderManager(clicks)
                .createViewHolder(parent, LayoutInflater.from(host));
        // Binds an article with author Poster, then one with no author; the creator text has to
        // end up empty.
        card.bind(new FeedFandomArticleItem(new FeedFandomArticle("by", base + "/f/p/by", "By", null, new Date(), null,
                new ProfileData("5", "Poster", null), Collections.<FeedWikiArticle>emptyList())));
        card.bind(new FeedFandomArticleItem(new FeedFandomArticle("anon", base + "/f/p/anon", "Anon", null, new Date(),
                null, null, Collections.<FeedWikiArticle>emptyList())));
        assertEquals("", textOf(card.itemView, R.id.content_creator));

        // A tile of an item without an image shows no picture that an earlier item's load brings later.
        tile.bind(new FeedRelatedCarouselItem(new FeedWikiArticle("pictured", base + "/wiki/Pictured", "Pictured",
                base + "/images/pictured.png", new Date(), null, editor), FeedCarouselType.FANDOM_RELATED_ARTICLES, 2));
        // Bound at once over the pictured tile, before that tile's image request can finish.
        tile.bind(new FeedRelatedCarouselItem(new FeedWikiArticle("plain", base + "/wiki/Plain", "Plain", null,
                new Date(), null, editor), FeedCarouselType.FANDOM_RELATED_ARTICLES, 2));
        waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                // Never true, so the earlier image request has the full 1.5 s to arrive.
                return false;
            }
        }, 1500);

        // The image view ends with a plain colour drawable, not a bitmap from the earlier item.
        assertTrue(((ImageView) tile.itemView.findViewById(R.id.content_image)).getDrawable() instanceof ColorDrawable);
    }

    /** The app keeps the ad settings of the configuration it fetches at a launch, and uses them at the next one. */
    private MainActivity launchWithTheConfigurationsAdSettings(final boolean adEnabled) {
        // AdPreferences reads what the app stored from this launch's configuration fetch. The wait
        // ends once frequency 2 and the wanted ad flag have been saved.
        final AdPreferences preferences = new AdPreferences(start());
        waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return preferences.getFeedAdFrequency() == 2 && preferences.isAdEnabled() == adEnabled;
            }
        }, 5000);
        // The first launch is torn down before the second one starts.
        controller.pause().stop().destroy();
        MainActivity activity = start();
        showsFeed(activity);
        return activity;
    }

    /** Scrolls to the end of the feed and back, each ad row showing an ad (or none), and counts the ad rows. */
    private static int adRowsScrolledThrough(MainActivity activity, boolean shown) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        int count = list.getAdapter().getItemCount();
        int ads = 0;
        // Walks 2 × count steps, up the list and back down. For count 3 the positions are 0, 1, 2,
        // 2, 1, 0. Ads are counted only on the way up, so each slot counts once, while the way
        // back checks rebound rows.
        for (int i = 0; i < 2 * count; i++) {
            int position = i < count ? i : 2 * count - 1 - i;
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            // The ad rows' view holders come from the feed's sixth manager, FeedAdHolderManager.
            if (list.getAdapter().getItemViewType(position) == 5) {
                View row = list.findViewHolderForAdapterPosition(position).itemView;
                // An ad counts as shown when the row is visible with a non-empty title; with ads
                // off, each ad row must fail that test.
                assertEquals(shown, row.getVisibility() == View.VISIBLE && textOf(row, R.id.content_title).length() > 0);
                ads += i < count ? 1 : 0;
            }
        }
        return ads;
    }

    /** Starts the app as the launcher does. */
    private MainActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, which has to point at
        // MainActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup creates, starts, resumes and shows the activity, and the controller is kept for
        // tearDown and configuration changes.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return controller.get();
    }

    private void showsFeed(MainActivity activity) {
        shows(activity, FEED);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                // Showing the feed child alone does not mean rows have arrived; this waits up to 5
                // s for at least one.
                return list.getAdapter().getItemCount() > 0;
            }
        }, 5000);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }

    private void shows(MainActivity activity, final int child) {
        // The animator is found as the recycler view's parent, so the list must be in the current
        // layout.
        final ViewAnimator animator = (ViewAnimator) activity.findViewById(R.id.recycler_view).getParent();
        waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return animator.getDisplayedChild() == child;
            }
        }, 10000);
        assertEquals(child, animator.getDisplayedChild());
    }

    /**
     * Runs the main looper while the app's background work (requests, ads, images) goes on.
     */
    private static void waitFor(Supplier<Boolean> condition, long millis) {
        // The deadline is in wall-clock time, because background threads run in real time while
        // the looper only advances in 20 ms steps.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.get()) {
                return;
            }
            try {
                // The sleep gives background threads real time to finish between looper steps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown as AssertionError so callers need not declare InterruptedException.
                throw new AssertionError(e);
            }
        }
    }

    private static void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both states use the same Wi-Fi network type and differ only in their detailed and
        // overall state.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static String textOf(View view, int id) {
        TextView textView = (TextView) view.findViewById(id);
        // A missing view id fails here as an assertion rather than a NullPointerException below.
        assertNotNull(textView);
        return textView.getText().toString();
    }

    private static String bottomBarLabel(MainActivity activity, int tabId) {
        return ((android.support.design.widget.BottomNavigationView) activity.findViewById(R.id.bottom_bar))
                .getMenu().findItem(tabId).getTitle().toString();
    }

    private static void writeScreen(MainActivity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The first draw starts the images' fade-in; the second shows them.
        root.draw(new Canvas(bitmap));
        // One second of looper time between the two draws lets the fade-in run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        File dir = new File("target/run");
        // target/run is relative to the working directory and is created if it is absent.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        try (OutputStream out = new FileOutputStream(new File(dir, "screen.txt"))) {
            out.write(texts.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not shown, itself or through an ancestor, is skipped along with its whole
        // subtree.
        if (!view.isShown()) {
            return;
        }
        // Only non-empty texts with some part visible on screen are written, one per line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
