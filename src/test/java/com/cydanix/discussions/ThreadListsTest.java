/*
 * Drives the app from its launch intent through MainActivity under Robolectric, with a local
 * server on the services URL's port, and checks the two thread lists of the Discussions tab. A
 * test opens the tab through openDiscussions, or start followed by showDiscussions, then reads
 * each list through the tab fragment's pages (0 Trending, 1 Latest) and their adapters. The
 * server's JSON state is changed before or during a test and read back after actions. Work runs on
 * background threads, so checks go through waitFor, which runs the main looper until a condition
 * holds or time runs out.
 */
package com.cydanix.discussions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydanix.api.model.AuthSession;
import com.cydanix.api.model.discussion.Thread;
import com.cydanix.api.request.SignInRequest;
import com.cydanix.api.request.base.BaseRequest;
import com.cydanix.api.request.discussion.ThreadListRequest;
import com.cydanix.commons.ads.AdsProvider;
import com.cydanix.commons.ads.AdsProviderFactory;
import com.cydanix.discussions.adapter.ThreadListAdapter;
import com.cydanix.discussions.java.categories.CategoryManager;
import com.cydanix.discussions.ui.DiscussionsReplyActivity;
import com.cydanix.discussions.ui.ThreadListFragment;
import com.cydanix.discussions.ui.ThreadTabFragment;
import com.cydanix.discussions.utils.IntentUtils;
import com.cydanix.login.WikiaAccountManager;
import com.cydanix.login.WikiaLoginIntent;
import com.cydanix.singlewikia.MainActivity;
import com.cydanix.singlewikia.R;
import com.cydanix.singlewikia.module.ModulesHelper;
import com.facebook.ads.NativeAd;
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
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Discussions tab from the app's start, against the local server: Trending and Latest, paging, refresh, the
 * category filter, upvotes, and the screens a row and the new-thread button open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThreadListsTest {

    private LocalServer server;
    /**
     * Null until a test launches the activity, which tearDown checks before winding it down.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Set by showDiscussions, or directly by a test that opens the lists another way; every list
     * helper reads pages through it.
     */
    private ThreadTabFragment tabs;

    @Before
    public void setUp() throws Exception {
        // Signs out any account an earlier test left behind, so each test starts signed out.
        server = LocalServer.start(Uri.parse(BaseRequest.getServicesUrl()).getPort());
        WikiaAccountManager.get(RuntimeEnvironment.getApplication()).logOut();
        // The category choice and the ads provider live as long as the process; each test is a fresh start.
        CategoryManager.getInstance().changeSelectedCategoryIdsObserver("1001").onNext(new HashSet<String>());
        // The factory's static provider is cleared by reflection so the next list builds a fresh
        // one; a test may also place its own provider in this field.
        Field ads = AdsProviderFactory.class.getDeclaredField("threadsAdsProvider");
        ads.setAccessible(true);
        ads.set(null, null);
    }

    @After
    public void tearDown() {
        // The activity is paused, stopped and destroyed in that order before the server stops.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void discussionsTabShowsTrendingThenLatestThreads() {
        // openDiscussions has already waited for 20 threads in the first list.
        openDiscussions();
        List<String> trending = threadIds(0);
        assertEquals(20, trending.size());
        assertEquals("3001", trending.get(0));
        assertEquals("3012", trending.get(1));
        // rowOf scrolls the row into view, so its texts are bound before they are read.
        View firstRow = rowOf(0, "3001");
        assertEquals("Who is your favourite hero?", text(firstRow, R.id.thread_title));
        assertEquals("Reply 25", text(firstRow, R.id.thread_reply));
        // The ad row: after the guidelines card and the first four threads, filled once the ad service has an ad.
        final RecyclerView recycler = recycler(0);
        // View type 2 is the ad row; position 5 follows the card at 0 and the threads at 1 to 4.
        assertEquals(2, recycler.getAdapter().getItemViewType(5));
        recycler.scrollToPosition(5);
        // The ad may arrive after the row is first bound, so each try rebinds position 5 and runs
        // the looper before reading the title.
        waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                recycler.getAdapter().notifyItemChanged(5);
                shadowOf(Looper.getMainLooper()).idle();
                return text(recycler.findViewHolderForAdapterPosition(5).itemView, R.id.ad_title).startsWith("Local ad");
            }
        });

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The Latest list opens with 3001 then 3002 and has 3020 twentieth, whereas Trending's
        // second thread is 3012.
        List<String> latest = threadIds(1);
        assertEquals("3001", latest.get(0));
        assertEquals("3002", latest.get(1));
        assertEquals("3020", latest.get(19));
        // The bottom bar stays visible on the Latest tab.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_bar).getVisibility());

        // Closing the guidelines card closes it in both lists.
        activity.findViewById(R.id.guidelines_close).performClick();
        // A single close click is enough: after the looper runs, both adapters have a thread at
        // position 0, so the card is gone from each.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3001", ((ThreadListAdapter) recycler(0).getAdapter()).getItem(0).getThreadId());
        assertEquals("3001", ((ThreadListAdapter) recycler(1).getAdapter()).getItem(0).getThreadId());
    }

    @Test
    public void everyAdRowOfBothListsShowsAnAdAlsoAfterScrollingAwayAndBack() {
        // The ad start position and frequency are read from the site's variables on the server,
        // and are changed before the app opens so both lists use them.
        JsonObject variables = server.state("wikis").getAsJsonObject().getAsJsonObject("1001").getAsJsonObject("variables");
        variables.addProperty("threadsAdStartPosition", 1);
        variables.addProperty("threadsAdFrequency", 3);
        openDiscussions();
        // The same checks run for both lists, selecting each tab first.
        for (int page = 0; page < 2; page++) {
            ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(page).select();
            waitFor(threadCount(page, 20));
            RecyclerView recycler = recycler(page);
            // Down to the end, which loads the next page, and back up.
            assertEquals(10, adRowsScrolledThrough(recycler, 0, recycler.getAdapter().getItemCount() - 1));
            waitFor(threadCount(page, 24));
            assertEquals(12, adRowsScrolledThrough(recycler, recycler.getAdapter().getItemCount() - 1, 0));
        }
    }

    @Test
    public void anAdWithoutBodyTextShowsWithoutTheBody() throws Exception {
        // An ad whose body is null, to check that the row hides the body view rather than showing
        // it empty.
        final NativeAd ad = new NativeAd("no-body") {
            @Override
            public String getAdBody() {
                return null;
            }
        };
        Field ads = AdsProviderFactory.class.getDeclaredField("threadsAdsProvider");
        ads.setAccessible(true);
        // Replaces the factory's provider with one that is always loaded and answers every request
        // with the same ad, so no ad service is needed.
        ads.set(null, new AdsProvider() {
            @Override
            public boolean isAdLoaded() {
                return true;
            }

            @Override
            public int getAdsCount() {
                return 1;
            }

            @Override
            public NativeAd getNextAd() {
                return ad;
            }

            @Override
            public NativeAd getAdByIdOrNext(String adId) {
                return ad;
            }

            @Override
            public NativeAd getAdById(String adId) {
                return ad;
            }

            @Override
            public void waitForAdsToLoad() {
            }

            @Override
            public boolean hasDefaultLocale() {
                return true;
            }

            @Override
            public boolean shouldBeRefreshed() {
                return false;
            }

            @Override
            public void refreshAds() {
            }

            @Override
            public void unregisterAds() {
            }
        });
        openDiscussions();
        RecyclerView recycler = recycler(0);
        // Position 5 is the first ad row: the card, four threads, then the ad.
        recycler.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();
        View row = recycler.findViewHolderForAdapterPosition(5).itemView;
        // The title is "Local ad " plus the ad's id, and the body view is GONE.
        assertEquals("Local ad no-body", text(row, R.id.ad_title));
        assertEquals(View.GONE, row.findViewById(R.id.ad_body).getVisibility());
    }

    @Test
    public void aClosedListsMenuNoLongerUpdatesItsCategoryCounter() throws Exception {
        // As at the app's first start, the categories load after the menu is made, and their visibility makes it again.
        Field categories = CategoryManager.class.getDeclaredField("instance");
        categories.setAccessible(true);
        categories.set(null, null);
        openDiscussions();
        // Waits until the new manager has categories to show for site 1001, then runs the looper
        // so the menu is built again.
        waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return CategoryManager.getInstance().shouldDisplayCategories("1001");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The filter view is kept before leaving the tab, so it can be read after the lists are
        // off the screen.
        View filter = activity.findViewById(R.id.category_filter);
        activity.findViewById(R.id.tab_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A new choice of category 2, made after leaving the tab, must not reach the old menu: its
        // counter keeps its empty text.
        CategoryManager.getInstance().changeSelectedCategoryIdsObserver("1001").onNext(new HashSet<>(Arrays.asList("2")));
        assertEquals("", text(filter, R.id.category_filter_counter));
    }

    /** Scrolls from one row to another, each ad row on the way showing an ad, and counts the ad rows. */
    private static int adRowsScrolledThrough(RecyclerView recycler, int from, int to) {
        int ads = 0;
        // Steps by the sign of to - from, so it runs down or up and includes both ends: from 0 to
        // 3 it visits 0, 1, 2, 3 and from 3 to 0 it visits 3, 2, 1, 0; when from equals to the
        // step is 0 and nothing is visited.
        for (int position = from; position != to + Integer.signum(to - from); position += Integer.signum(to - from)) {
            recycler.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            // Type 2 marks an ad row, which must be bound, visible and carry a non-empty title.
            if (recycler.getAdapter().getItemViewType(position) == 2) {
                View row = recycler.findViewHolderForAdapterPosition(position).itemView;
                assertEquals(View.VISIBLE, row.getVisibility());
                assertTrue(text(row, R.id.ad_title).length() > 0);
                ads++;
            }
        }
        return ads;
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndRefreshShowsANewThread() {
        openDiscussions();
        RecyclerView recycler = recycler(0);
        // Scrolling to the last row loads the next page, after which the first list holds 24
        // threads.
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        waitFor(threadCount(0, 24));
        assertEquals(24, threadIds(0).size());

        // addThread puts a thread with 99 upvotes on the server; the refresh reloads only a first
        // page of 20 threads, with 5000 on top.
        addThread("5000");
        list(0).onRefresh();
        waitFor(threadCount(0, 20));
        assertEquals("5000", threadIds(0).get(0));
    }

    @Test
    public void categoryFilterNarrowsTheList() {
        openDiscussions();
        // The filter click shows the category pills as the first child of the toolbar container,
        // and three pills are expected.
        activity.findViewById(R.id.category_filter).performClick();
        final RecyclerView pills = (RecyclerView) ((android.view.ViewGroup) activity.findViewById(R.id.toolbar_container)).getChildAt(0);
        waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return pills.getChildCount() == 3;
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_container).getVisibility());
        // The second pill chooses one category: the list narrows to its four threads, all in
        // Theories, and the counter shows one chosen category.
        pills.getChildAt(1).performClick();
        waitFor(threadCount(0, 4));
        assertEquals(4, threadIds(0).size());
        for (Thread thread : threads(0)) {
            assertEquals("Theories", thread.getForumName());
        }
        assertEquals("1", ((android.widget.TextView) activity.findViewById(R.id.category_filter_counter)).getText().toString());
    }

    @Test
    public void threadListsIntentOpensLatestWithTheGivenCategories() {
        // The app is started without opening the tab, so the intent is what opens the lists.
        start();
        // A thread lists intent for site 1001, sorted by creation date and limited to category 2,
        // delivered as a new intent to the running activity.
        controller.newIntent(IntentUtils.getThreadListsIntent(activity, "127.0.0.1:8617", "1001",
                ThreadListRequest.SortType.CREATION_DATE, Arrays.asList("2")));
        shadowOf(Looper.getMainLooper()).idle();
        // The tab fragment is picked up here because showDiscussions was never called.
        tabs = (ThreadTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor(threadCount(1, 4));
        // The pager shows page 1, the Latest list, holding the four threads of category 2 in
        // order, with the filter bar visible.
        assertEquals(1, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.vp_thread_list)).getCurrentItem());
        assertEquals(Arrays.asList("3002", "3005", "3008", "3020"), threadIds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_container).getVisibility());
    }

    @Test
    public void upvoteChangesTheCountOnTheServerOnceSignedIn() throws Exception {
        openDiscussions();
        // Signed out, the upvote opens the login screen instead of voting.
        final View upvote = rowOf(0, "3012").findViewById(R.id.thread_upvote);
        upvote.performClick();
        assertEquals(WikiaLoginIntent.ACTION_LOGIN, shadowOf(activity).getNextStartedActivity().getAction());

        // After signing in, the click shows 13 on the row at once, and waitFor then sees the
        // server's count reach 13.
        signIn(activity, "Alice", "wonderland");
        final View row = rowOf(0, "3012");
        row.findViewById(R.id.thread_upvote).performClick();
        assertEquals("Upvote 13", text(rowOf(0, "3012"), R.id.thread_upvote));
        waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return upvoteCount("3012") == 13;
            }
        });
        assertEquals(13, upvoteCount("3012"));
    }

    @Test
    public void aModeratorLocksAThreadFromItsRow() throws Exception {
        // Signs in on the application context before the app starts, so the lists open for a
        // moderator.
        signIn(RuntimeEnvironment.getApplication(), "ModUser", "moderate");
        openDiscussions();
        rowOf(0, "3012").findViewById(R.id.thread_more).performClick();
        // The lock action is triggered through R.string.thread_action_lock, so its menu item
        // carries that id.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.string.thread_action_lock, 0);
        // The row reads Locked at once; the server's isLocked flag follows later.
        assertEquals("Locked", text(rowOf(0, "3012"), R.id.thread_state));
        waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return thread("3012").has("isLocked") && thread("3012").get("isLocked").getAsBoolean();
            }
        });
    }

    @Test
    public void rowOpensTheThreadAndTheButtonTheComposer() {
        openDiscussions();
        // A row click starts the thread screen with the thread's id and title as extras.
        rowOf(0, "3012").performClick();
        Intent thread = shadowOf(activity).getNextStartedActivity();
        assertEquals("3012", thread.getStringExtra("threadId"));
        assertEquals("The dawn festival", thread.getStringExtra("title"));

        activity.findViewById(R.id.floating_action_button).performClick();
        Intent composer = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiscussionsReplyActivity.class.getName(), composer.getComponent().getClassName());
        // A thread was posted: the Latest list shows, reloaded.
        addThread("5001");
        // Returning result code 1 to the composer's request switches the pager to page 1; waitFor
        // then needs the reloaded Latest list to hold 20 threads led by 5001.
        shadowOf(activity).receiveResult(composer, 1, null);
        assertEquals(1, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.vp_thread_list)).getCurrentItem());
        waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return list(1).getView() != null && threadIds(1).size() == 20 && threadIds(1).get(0).equals("5001");
            }
        });
    }

    /** A thread someone else posted, newest and most upvoted. */
    private void addThread(String id) {
        // Forum 1, creator 27, 99 upvotes and an empty posts array; the thread is appended to site
        // 1001's list in the server's state.
        JsonObject thread = new JsonObject();
        thread.addProperty("id", id);
        thread.addProperty("forumId", "1");
        thread.addProperty("title", "Fresh news");
        thread.addProperty("createdBy", "27");
        thread.addProperty("creationDate", "2018-01-01T00:00:00.000+0000");
        thread.addProperty("rawContent", "New!");
        thread.addProperty("upvoteCount", 99);
        thread.add("posts", new com.google.gson.JsonArray());
        server.state("discussions").getAsJsonObject().getAsJsonObject("1001").getAsJsonArray("threads").add(thread);
    }

    private int upvoteCount(String threadId) {
        return thread(threadId).get("upvoteCount").getAsInt();
    }

    /**
     * Looks a thread up by id in site 1001's server state; an unknown id fails the test.
     */
    private JsonObject thread(String threadId) {
        for (JsonElement thread : server.state("discussions").getAsJsonObject().getAsJsonObject("1001").getAsJsonArray("threads")) {
            if (thread.getAsJsonObject().get("id").getAsString().equals(threadId)) {
                return thread.getAsJsonObject();
            }
        }
        throw new AssertionError(threadId);
    }

    @Test
    public void aFailedLoadShowsTheErrorAndATapLoadsAgain() {
        start();
        // The server fails before the tab opens, so the first load ends on the animator's child 2.
        server.setFailing(true);
        showDiscussions();
        final android.widget.ViewAnimator animator = (android.widget.ViewAnimator) activity.findViewById(R.id.view_animator_community);
        waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return animator.getDisplayedChild() == 2;
            }
        });
        // Once the server answers again, a tap on the error layout reloads the list, and the
        // animator shows child 1 with 20 threads.
        server.setFailing(false);
        activity.findViewById(R.id.error_layout).performClick();
        waitFor(threadCount(0, 20));
        assertEquals(1, animator.getDisplayedChild());
    }

    /**
     * Launches the app, opens the Discussions tab and waits for 20 threads on page 0.
     */
    private void openDiscussions() {
        start();
        showDiscussions();
        waitFor(threadCount(0, 20));
    }

    private void start() {
        // Starts MainActivity from the package's launch intent, then waits until the modules
        // configuration is available.
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return new ModulesHelper(activity).getConfiguration() != null;
            }
        });
    }

    private void showDiscussions() {
        // The tab click swaps in the thread tab fragment; running the looper lets that happen
        // before the fragment is looked up.
        activity.findViewById(R.id.tab_discussions).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tabs = (ThreadTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private ThreadListFragment list(int page) {
        // May be null before the pager has made the page, which threadCount checks before going
        // further.
        return (ThreadListFragment) tabs.getFragment(page);
    }

    private RecyclerView recycler(int page) {
        // Needs the page's view; before it exists this throws, so tests wait through threadCount
        // first.
        return (RecyclerView) list(page).getView().findViewById(R.id.thread_list_recycler_view);
    }

    /**
     * Only rows of view type 0 are threads; the card, ads and other rows are skipped.
     */
    private List<Thread> threads(int page) {
        List<Thread> threads = new ArrayList<>();
        ThreadListAdapter adapter = (ThreadListAdapter) recycler(page).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 0) {
                threads.add(adapter.getItem(i));
            }
        }
        return threads;
    }

    private List<String> threadIds(int page) {
        List<String> ids = new ArrayList<>();
        for (Thread thread : threads(page)) {
            ids.add(thread.getThreadId());
        }
        return ids;
    }

    private View rowOf(int page, String threadId) {
        RecyclerView recycler = recycler(page);
        // Scrolls the row into view and runs the looper so a view holder is bound at that
        // position.
        int position = ((ThreadListAdapter) recycler.getAdapter()).getThreadPositionInAdapterByThreadId(threadId);
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Checks the fragment, then its view, then the count, so it returns false instead of throwing
     * while the page is still being built.
     */
    private Supplier<Boolean> threadCount(final int page, final int count) {
        return new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return tabs.getFragment(page) != null && list(page).getView() != null && threads(page).size() == count;
            }
        };
    }

    /** Signs in at the local server as the app's sign-in does. */
    static void signIn(Context context, String username, String password) throws Exception {
        // Stores the session's user id, name and token as an account; both callbacks are empty, so
        // nothing waits for them.
        AuthSession session = new SignInRequest(username, password).call();
        WikiaAccountManager.get(context).createAccount(session.getUserId(), session.getUsername(),
                session.getAccessToken(), new WikiaAccountManager.OnAccountManagerCallback() {
                    @Override
                    public void onAccountRemoved(android.accounts.Account account, boolean isSuccess) {
                    }

                    @Override
                    public void onAccountCreated() {
                    }
                });
    }

    private static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the main looper while the app's background work goes on, for at most ten seconds. */
    static void waitFor(Supplier<Boolean> condition) {
        // Each round moves the looper's clock 20 ms and sleeps 20 ms of real time so background
        // threads can finish; the loop gives up after 10000 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                java.lang.Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a timeout fails the test here.
        assertTrue(condition.get());
    }
}
