/*
 * Drives SearchActivity, opened from MainActivity's toolbar search action, against a LocalServer
 * that serves suggestions and results. Setup registers a speech recognition service so the mic
 * action can start. It launches through a controller so tests can recreate the activity, and
 * findViews reloads the activity, field and list after each recreation. A ViewAnimator switches
 * the screen among list, error and empty children, compared against LIST, ERROR and EMPTY.
 * Requests run on the Bolts background executor, so waitFor and settle keep advancing the main
 * looper until answers are bound.
 */
package com.cydanix.library.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import bolts.Task;

import com.cydanix.api.request.base.BaseRequest;
import com.cydanix.library.R;
import com.cydanix.singlewikia.MainActivity;
import com.google.common.base.Supplier;
import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpExchange;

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

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search from the launcher's toolbar against the local server: suggestions, paged results, opening an article or
 * a category, voice search and clearing; then its empty and error paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchScreenTest {

    /**
     * Child indices of search_animator; index 1 is not checked here.
     */
    private static final int LIST = 0;
    private static final int ERROR = 2;
    private static final int EMPTY = 3;

    private LocalServer server;
    private ActivityController<SearchActivity> controller;
    private SearchActivity activity;
    private EditText field;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(Uri.parse(BaseRequest.getServicesUrl()).getPort());
        Context context = RuntimeEnvironment.getApplication();
        // Adding a service whose filter handles RecognitionService.SERVICE_INTERFACE lets a query
        // for recognition services find one.
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(new ComponentName("speech", "Recognizer"));
        shadowOf(context.getPackageManager()).addIntentFilterForService(new ComponentName("speech", "Recognizer"),
                new IntentFilter(RecognitionService.SERVICE_INTERFACE));

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // performIdentifierAction returns true only when the item was handled; the intent it
        // started is then taken from the shadow.
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0));
        Intent search = shadowOf(main).getNextStartedActivity();
        controller = Robolectric.buildActivity(SearchActivity.class, search).setup();
        findViews();
    }

    private void findViews() {
        activity = controller.get();
        Toolbar toolbar = activity.getToolbar();
        // The field is found by type among the toolbar's children; if several were EditTexts the
        // last would be kept.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof EditText) {
                field = (EditText) toolbar.getChildAt(i);
            }
        }
        list = (RecyclerView) activity.findViewById(R.id.search_recycler);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void suggestsShowsPagedResultsAndOpensArticlesAndCategories() {
        // Three letters bring suggestions; the first row, the "Maps" category, shows an arrow and
        // article rows do not.
        field.setText("map");
        waitForRows("Maps", "Map Room", "Map legend", "Map makers", "Map of the Isles", "Map of the North",
                "Map of the South", "Mapping the caves", "New Map", "Old Map");
        assertEquals(View.VISIBLE, rowAt(0).findViewById(R.id.arrow).getVisibility());
        assertEquals(View.GONE, rowAt(1).findViewById(R.id.arrow).getVisibility());

        // Results come ten a batch; the list's scroll past the first batch fetches the second.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return list.getAdapter().getItemCount() == 13;
            }
        });
        // Row 12 is bound only once scrolled into view; it must be a result with a visible
        // thumbnail.
        list.scrollToPosition(12);
        idle();
        assertEquals("Treasure map", label(12));
        assertEquals(View.VISIBLE, rowAt(12).findViewById(R.id.thumbnail).getVisibility());

        // Rotation keeps the results and where paging stands.
        controller.recreate();
        // Views are looked up again because recreate replaces the activity and its views.
        findViews();
        idle();
        assertEquals("map", field.getText().toString());
        assertEquals(13, list.getAdapter().getItemCount());

        // A category row opens its Category page and an article row its page, each in
        // WebViewActivity.
        rowAt(0).performClick();
        assertEquals("http://127.0.0.1:8617/wiki/Category:Maps", nextPage());
        list.scrollToPosition(8);
        idle();
        rowAt(8).performClick();
        assertEquals("http://127.0.0.1:8617/wiki/New_Map", nextPage());
    }

    @Test
    public void voiceSearchFillsTheFieldAndSearchesAndClearEmptiesIt() {
        // The mic action starts recognition for a result; the first of the candidates returned
        // fills the field and runs the search.
        assertTrue(menu(R.id.action_mic));
        Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("dawn", "down"))));
        assertEquals("dawn", field.getText().toString());
        waitForRows("Dawn");

        // After a search the field is read-only until tapped; then typing suggests again and clear empties it.
        field.performClick();
        field.setText("dus");
        waitForRows("Dusk");
        // The clear action empties both the field and the list.
        assertTrue(menu(R.id.action_clear_text));
        assertEquals("", field.getText().toString());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void noHitsShowTheEmptyViewAndAFailingServerTheErrorUntilRetried() {
        field.setText("zzz");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "zzz" finds nothing, so the empty child shows; tapping it returns to the list.
        waitForChild(EMPTY);
        activity.findViewById(R.id.empty_view).performClick();
        assertEquals(LIST, displayedChild());

        // A failing server switches to the error child, and a retry after it recovers loads
        // "Dawn".
        server.setFailing(true);
        field.setText("dawn");
        waitForChild(ERROR);
        server.setFailing(false);
        activity.findViewById(R.id.no_network).performClick();
        waitForRows("Dawn");

        // Short input asks nothing and clears the list.
        field.setText("da");
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aResultWithoutAnImageKeepsNoThumbnailOfAnEarlierSearch() {
        field.setText("dawn");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRows("Dawn");
        // "Dawn" has an image and "Times of day" has none; in a reused row the thumbnail stays
        // visible but must lose the earlier drawable.
        assertNotNull(thumbnail(0).getDrawable());

        field.performClick();
        field.setText("times");
        waitForRows("Times of day");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRows("Times of day");
        assertEquals(View.VISIBLE, thumbnail(0).getVisibility());
        assertNull(thumbnail(0).getDrawable());
    }

    @Test
    public void suggestionsAnsweredAfterASearchLeaveItsViewShown() {
        // No permits at start, so each suggestion request blocks until a release; failing picks
        // 500 or 200 for an empty item list.
        final Semaphore answers = new Semaphore(0);
        final AtomicBoolean failing = new AtomicBoolean();
        // Each suggestion is answered only when the test lets it, here after the search it was typed for.
        server.route("/search/suggestions", new LocalServer.Route() {
            @Override
            public void handle(HttpExchange exchange, String path) throws IOException {
                try {
                    answers.acquire();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                LocalServer.send(exchange, failing.get() ? 500 : 200, "application/json", "{\"items\":[]}");
            }
        });
        field.setText("map");
        idle();
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForItems(13);
        // The held suggestion now fails after the results showed; the list must stay and the error
        // child must not appear.
        failing.set(true);
        answers.release();
        settle();
        assertEquals(LIST, displayedChild());
        assertEquals("Maps", label(0));

        // Back to typing: the suggestion for new text is held too, and answered after its search found nothing.
        field.performClick();
        field.setText("zzz");
        idle();
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForChild(EMPTY);
        // This held suggestion succeeds with no items after the search showed EMPTY; the empty
        // child must remain.
        failing.set(false);
        answers.release();
        settle();
        assertEquals(EMPTY, displayedChild());
    }

    @Test
    @Config(qualifiers = "w360dp-h400dp-xhdpi")
    public void suggestionsShownAgainAfterASearchFetchNoMoreResultPages() {
        // A search of more pages than the first screen of results fetches.
        JsonArray rivers = new JsonArray();
        for (int i = 1; i <= 40; i++) {
            rivers.add("River " + i);
        }
        server.state("search").getAsJsonObject().getAsJsonObject("categories").add("Rivers", rivers);
        field.setText("river");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                // More than 11 items means paging fetched beyond the first batch.
                return list.getAdapter().getItemCount() > 11;
            }
        });
        settle();

        // Tapping the field brings back 10 suggestions; a scroll of a full screen must fetch no
        // result page, so the count stays 10.
        field.performClick();
        waitForItems(10);
        list.scrollBy(0, list.getHeight());
        settle();
        assertEquals(10, list.getAdapter().getItemCount());
    }

    /**
     * Idles first so pending menu changes are applied before the action is performed.
     */
    private boolean menu(int id) {
        idle();
        return activity.getToolbar().getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Checks the started intent resolves to WebViewActivity and returns its "url" extra.
     */
    private String nextPage() {
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(),
                activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return intent.getStringExtra("url");
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows not laid out, so callers scroll and
     * idle before reading a far row.
     */
    private View rowAt(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String label(int position) {
        return ((TextView) rowAt(position).findViewById(R.id.title)).getText().toString();
    }

    private ImageView thumbnail(int position) {
        return (ImageView) rowAt(position).findViewById(R.id.thumbnail);
    }

    /** Waits until for a few rounds no request of the app has run and nothing that their answers posted waits. */
    private static void settle() {
        // BACKGROUND_EXECUTOR is cast to ThreadPoolExecutor to read how many tasks are running.
        final ThreadPoolExecutor background = (ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR;
        waitFor(new Supplier<Boolean>() {
            private int quietRounds;

            @Override
            public Boolean get() {
                boolean quiet = background.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
                // Any busy poll resets the count, so three quiet polls in a row are needed, since
                // a request may start just after one quiet check.
                quietRounds = quiet ? quietRounds + 1 : 0;
                return quietRounds == 3;
            }
        });
    }

    private int displayedChild() {
        return ((ViewAnimator) activity.findViewById(R.id.search_animator)).getDisplayedChild();
    }

    private void waitForRows(final String... labels) {
        waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                // Requires the list child shown, the exact item count and each row bound with its
                // label in order.
                if (displayedChild() != LIST || list.getAdapter().getItemCount() != labels.length) {
                    return false;
                }
                for (int i = 0; i < labels.length; i++) {
                    if (list.findViewHolderForAdapterPosition(i) == null || !labels[i].equals(label(i))) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    private void waitForItems(final int count) {
        waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    private void waitForChild(final int child) {
        waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return displayedChild() == child;
            }
        });
    }

    /**
     * Fails with "timed out" after 5 s; each false check idles the main looper by 200 ms and
     * sleeps 20 ms.
     */
    private static void waitFor(Supplier<Boolean> condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.get()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
