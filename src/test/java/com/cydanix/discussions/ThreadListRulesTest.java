/*
 * Tests the rules under the thread lists with Robolectric: paging through a thread list request,
 * row positions in the list adapter, and the upvote and moderation managers. Each test starts a
 * local server and a plain activity, and checks what a call changed by reading the server's JSON
 * state directly. Sign-in and the looper-driven waiting come from ThreadListsTest, so these tests
 * go through the same account and timing paths as the screen tests.
 */
package com.cydanix.discussions;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.cydanix.api.GsonSingleton;
import com.cydanix.api.model.discussion.Thread;
import com.cydanix.api.request.base.BaseRequest;
import com.cydanix.api.request.discussion.ModerationType;
import com.cydanix.api.request.discussion.ThreadListRequest;
import com.cydanix.api.response.discussion.DiscussionDTO;
import com.cydanix.api.response.discussion.ThreadListResponse;
import com.cydanix.commons.ads.AdPreferences;
import com.cydanix.discussions.adapter.ThreadListAdapter;
import com.cydanix.discussions.helper.ModerationStateManager;
import com.cydanix.discussions.helper.ThreadsStateManager;
import com.cydanix.discussions.helper.UpVoteManager;
import com.google.common.base.Supplier;
import com.google.gson.JsonObject;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the thread lists rest on: paging by the server's links, row positions among ads and the guidelines
 * card, and votes and moderations shown at once, taken back when the server refuses them.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadListRulesTest {

    private LocalServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The server listens on the port of BaseRequest's services URL, so requests the app code
        // builds reach it with no further setup.
        server = LocalServer.start(Uri.parse(BaseRequest.getServicesUrl()).getPort());
        // A plain Activity is enough: the tests need a context for preferences, the adapter and
        // the managers, not the app's screens.
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void nextLinksPageThroughTheChosenCategoriesInOrderUntilTheLastPage() throws Exception {
        // First page: forums 2 and 3 of site 1001, newest first, five threads a page, non-viewable
        // threads included.
        ThreadListResponse page = ThreadListRequest.create("1001", Arrays.asList("2", "3"))
                .sortType(ThreadListRequest.SortType.CREATION_DATE).limit(5).viewableOnly(false).page(0).call();
        List<Thread> threads = new ArrayList<>(page.getThreadList());
        int pages = 1;
        // The loop ends only when a page comes back without a next link, so a server that always
        // sends one would keep the test running.
        while (page.getNextLink() != null) {
            // A parameter set again on a link replaces the link's own.
            page = ThreadListRequest.createForNextPage(page.getNextLink()).viewableOnly(false).limit(5).call();
            threads.addAll(page.getThreadList());
            pages++;
        }
        // Eight matching threads at five a page: a full page of five, then a last page of three
        // with no next link.
        assertEquals(2, pages);
        assertEquals(8, threads.size());
        Set<String> ids = new HashSet<>();
        // Each thread must appear once, belong to forum 2 or 3, and be strictly older than the one
        // before, so the two pages join in one order without overlap.
        for (int i = 0; i < threads.size(); i++) {
            assertTrue(ids.add(threads.get(i).getThreadId()));
            assertTrue(threads.get(i).getForumId().matches("[23]"));
            assertTrue(i == 0 || threads.get(i - 1).getCreationDate().after(threads.get(i).getCreationDate()));
        }
        // Site 9 is unknown to the server, which answers with status 404; building the request
        // with null categories does not throw.
        assertEquals(404, ThreadListRequest.create("9", null).call().getStatusCode());
    }

    @Test
    public void rowPositionsCountTheGuidelinesCardAndTheAds() {
        // Ads are switched on so the adapter places an ad row among the threads.
        new AdPreferences(activity).setAdEnabled(true);
        ThreadListAdapter adapter = new ThreadListAdapter(activity, null, null, null, "127.0.0.1", false);
        assertEquals(0, adapter.getItemCount());
        List<Thread> threads = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            threads.add(thread("t" + i));
        }
        adapter.addItems(threads);
        // guidelines, t0..t3, ad, t4, t5
        int position = adapter.getThreadPositionInViewByPostId("pt4");
        assertEquals(6, position);
        assertEquals("t4", adapter.getItem(position).getThreadId());
        // The view position found by post id and the adapter position found by thread id agree,
        // and getItem takes that same position.
        assertEquals(position, adapter.getThreadPositionInAdapterByThreadId("t4"));
        adapter.replaceItem(position, thread("t9"));
        assertEquals("t9", adapter.getItem(position).getThreadId());
        // Removing t9 leaves no match, so the lookup gives -1, and the count falls from eight rows
        // (card, six threads, ad) to seven.
        adapter.removeItem(adapter.getThreadPositionInAdapterByThreadId("t9"));
        assertEquals(-1, adapter.getThreadPositionInAdapterByThreadId("t9"));
        assertEquals(7, adapter.getSize());
        // Closing the guidelines card drops its row, so the first thread moves to position 0.
        adapter.notifyCommunityGuidelinesClosed();
        assertEquals("t0", adapter.getItem(0).getThreadId());

        // After clearing, adding an empty list leaves a single placeholder row that marks the list
        // as empty.
        adapter.clearItems();
        assertEquals(0, adapter.getItemCount());
        adapter.addItems(new ArrayList<Thread>());
        assertTrue(adapter.hasOnlyEmptyThreadItem());
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void anUpvoteShowsAtOnceAndIsTakenBackWhenTheServerFails() throws Exception {
        // Votes need a signed-in user, made through the sign-in request at the local server.
        ThreadListsTest.signIn(activity, "Bob", "builder");
        Thread thread = thread("3003");
        UpVoteManager manager = UpVoteManager.get();
        // The click returns true and the manager's state changes before the server answers:
        // upvoted, with a count of 15 from the thread's 14.
        assertTrue(manager.onUpVoteClicked(activity, null, parameters(thread, true)));
        assertTrue(manager.getUpVotesState(thread).isUpVoted());
        assertEquals(thread.getUpvoteCount() + 1, manager.getUpVotesState(thread).getCount());
        // On the server the count for 3003 reaches 2; the local 14 comes from thread(), not from
        // the server.
        ThreadListsTest.waitFor(serverCount("3003", 2));

        // A fresh list from the server holds the vote itself.
        ThreadsStateManager.get().onThreadListLoaded(this, new ThreadListResponse(list(thread)), true);
        // list() builds the thread with no vote fields, so after the reload the manager no longer
        // shows it upvoted.
        assertFalse(manager.getUpVotesState(thread).isUpVoted());

        // With the server set to fail, the next vote still shows at once and is then taken back
        // when its request fails.
        server.setFailing(true);
        manager.onUpVoteClicked(activity, null, parameters(thread, true));
        assertTrue(manager.getUpVotesState(thread).isUpVoted());
        // Waits until the failed request is handled and the manager no longer shows the vote.
        ThreadListsTest.waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return !UpVoteManager.get().getUpVotesState(thread("3003")).isUpVoted();
            }
        });
    }

    @Test
    public void aDeleteShowsAtOnceCanBeUndoneAndIsTakenBackWhenRefused() throws Exception {
        // A moderator account, whose delete the server accepts.
        ThreadListsTest.signIn(activity, "ModUser", "moderate");
        final Thread thread = thread("3004");
        final ModerationStateManager manager = ModerationStateManager.get(activity);
        final List<View.OnClickListener> undo = new ArrayList<>();
        final List<String> messages = new ArrayList<>();
        // Records every snackbar text, and the undo listener of each snackbar that has an action,
        // so the test can press undo and read the last message.
        ModerationStateManager.OnDisplaySnackbarListener snackbar = new ModerationStateManager.OnDisplaySnackbarListener() {
            @Override
            public void displaySnackbarWithAction(String text, String actionText, View.OnClickListener listener) {
                messages.add(text);
                undo.add(listener);
            }

            @Override
            public void displaySnackbar(String text) {
                messages.add(text);
            }
        };
        // Deletes thread 3004 of site 1001, starting from the state taken from the thread as
        // built; the state shows it deleted before the server answers.
        manager.onModerationClicked(activity, new ModerationStateManager.ModerationOperation(ModerationType.DELETE,
                "1001", true, "3004", "p3004", "1001"), ModerationStateManager.ModerationState.from(thread), snackbar);
        assertTrue(manager.getModerationState(thread).isDeleted());
        // Waits first for the server to mark the thread deleted, then for the snackbar carrying
        // the undo action.
        ThreadListsTest.waitFor(serverFlag("3004", "isDeleted", true));
        ThreadListsTest.waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return undo.size() == 1;
            }
        });
        // Undo with no view: the state clears at once, and the server's flag is then set back to
        // false.
        undo.get(0).onClick(null);
        assertFalse(manager.getModerationState(thread).isDeleted());
        ThreadListsTest.waitFor(serverFlag("3004", "isDeleted", false));

        // Only moderators lock: the refused lock is taken back.
        ThreadListsTest.signIn(activity, "Alice", "wonderland");
        // The state passed in is the current one after the undo, so only the lock changes; it
        // shows locked until the refusal comes back.
        manager.onModerationClicked(activity, new ModerationStateManager.ModerationOperation(ModerationType.LOCK,
                "1001", true, "3004", "p3004", "1001"), manager.getModerationState(thread), snackbar);
        assertTrue(manager.getModerationState(thread).isLocked());
        ThreadListsTest.waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return !manager.getModerationState(thread).isLocked();
            }
        });
        // The last recorded snackbar text is the failure message.
        assertEquals("That did not work. Try again.", messages.get(messages.size() - 1));
        // The refused lock left no isLocked field on the server thread at all, not even false.
        assertNull(serverThread("3004").get("isLocked"));
    }

    private static UpVoteManager.UpVoteParameters parameters(Thread thread, boolean upVote) {
        return new UpVoteManager.UpVoteParameters("1001", thread.getThreadId(), "127.0.0.1", thread.getPostId(), true,
                upVote, "post list", "label");
    }

    /**
     * A thread parsed from DTO JSON with post id "p" plus the id and 14 upvotes, so tests know its
     * ids and count without asking the server.
     */
    private static Thread thread(String id) {
        return GsonSingleton.get().fromJson("{\"id\":\"" + id + "\",\"firstPostId\":\"p" + id
                + "\",\"siteId\":\"1001\",\"title\":\"T\",\"rawContent\":\"R\",\"upvoteCount\":14,"
                + "\"createdBy\":{\"id\":\"1001\",\"name\":\"Poster\"}}", DiscussionDTO.Thread.class).toThread();
    }

    /**
     * A server-style thread list holding just the thread's ids and an author, with no vote or
     * count fields.
     */
    private static DiscussionDTO.ThreadList list(Thread thread) {
        return GsonSingleton.get().fromJson("{\"threads\":[{\"id\":\"" + thread.getThreadId() + "\",\"firstPostId\":\""
                + thread.getPostId() + "\",\"createdBy\":{\"id\":\"1\"}}]}", DiscussionDTO.ThreadList.class);
    }

    /**
     * Finds a thread by id in the server's discussions state for site 1001; an unknown id fails
     * the test with that id as the message.
     */
    private JsonObject serverThread(String id) {
        for (com.google.gson.JsonElement thread : server.state("discussions").getAsJsonObject()
                .getAsJsonObject("1001").getAsJsonArray("threads")) {
            if (thread.getAsJsonObject().get("id").getAsString().equals(id)) {
                return thread.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    /**
     * Condition for waitFor: true once the server's upvote count for the thread equals count.
     */
    private Supplier<Boolean> serverCount(final String id, final int count) {
        return new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return serverThread(id).get("upvoteCount").getAsInt() == count;
            }
        };
    }

    /**
     * Condition for waitFor: the field must exist and equal value, so a missing field counts as
     * neither true nor false.
     */
    private Supplier<Boolean> serverFlag(final String id, final String name, final boolean value) {
        return new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return serverThread(id).has(name) && serverThread(id).get(name).getAsBoolean() == value;
            }
        };
    }
}
