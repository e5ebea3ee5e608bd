/*
 * Drives ReplyPresenter directly against a local server started on the port of the services URL,
 * checking its observables rather than any view. Each test builds presenters through presenter(),
 * subscribes to the outputs it checks with values(), pushes input through the presenter's
 * observers and reads the newest emission with last(). Both schedulers passed in are
 * Schedulers.immediate(), so requests and emissions run inside the onNext call that caused them,
 * and the asserts right after see the result. tearDown signs out and stops the server, and setUp
 * starts a new one for each test.
 */
package com.cydanix.discussions.java.presenter;

import android.content.Context;
import android.net.Uri;

import com.cydanix.api.model.discussion.Category;
import com.cydanix.api.model.discussion.OpenGraph;
import com.cydanix.api.model.permissions.UserPermissions;
import com.cydanix.api.provider.DiscussionRequestsProvider;
import com.cydanix.api.request.base.BaseRequest;
import com.cydanix.commons.utils.NetworkStateProviderImpl;
import com.cydanix.discussions.helper.ReplyTrackerProvider;
import com.cydanix.discussions.java.categories.CategoryManager;
import com.cydanix.discussions.ui.ThreadScreenTest;
import com.cydanix.discussions.utils.PostImageResizer;
import com.cydanix.discussions.utils.WikiDiscussionPreferences;
import com.cydanix.login.WikiaAccountManager;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The composer's rules against the local server: what a new thread and a reply need before they can be sent, the
 * link preview, and the answers a refused post gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyPresenterTest {

    private LocalServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The server listens on the same port that the requests use, so the presenter's calls
        // reach it with no other setup.
        server = LocalServer.start(Uri.parse(BaseRequest.getServicesUrl()).getPort());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Signing out keeps a login made in one test from reaching the next.
        WikiaAccountManager.get(context).logOut();
        server.stop();
    }

    private ReplyPresenter presenter(ReplyPresenter.ActionType type, String threadId) {
        // Builds a presenter for site "1001" on domain "localhost" with real providers; only the
        // action type and thread id vary, and a new thread passes null for the thread id.
        return new ReplyPresenter(type, context.getPackageName(), "1001", threadId, null, "localhost", null, true,
                new ReplyTrackerProvider(type, "test", null), new DiscussionRequestsProvider(),
                WikiaAccountManager.get(context), CategoryManager.getInstance(), new NetworkStateProviderImpl(context),
                new PostImageResizer(context), new WikiDiscussionPreferences(context), Schedulers.immediate(),
                Schedulers.immediate());
    }

    /**
     * Subscribes once and keeps the subscription open, so the returned list keeps growing as later
     * inputs make the observable emit; tests take the list before sending input and read it
     * afterwards.
     */
    private static <T> List<T> values(rx.Observable<T> observable) {
        final List<T> values = new ArrayList<>();
        observable.subscribe(new Action1<T>() {
            @Override
            public void call(T value) {
                values.add(value);
            }
        });
        return values;
    }

    private static <T> T last(List<T> values) {
        // Throws IndexOutOfBoundsException on an empty list, so calling it also fails the test
        // when nothing was emitted.
        return values.get(values.size() - 1);
    }

    @Test
    public void newThreadNeedsTextTitleAndCategoryAndAReplyOnlyText() {
        ReplyPresenter thread = presenter(ReplyPresenter.ActionType.CREATE_THREAD, null);
        List<Boolean> enabled = values(thread.postButtonEnabledObservable());
        assertTrue(last(values(thread.titleVisibilityObservable())));
        assertTrue(last(values(thread.categoryVisibilityObservable())));
        thread.postContentChangedObserver().onNext("Who wins?");
        // Text alone is not enough for a new thread: the button stays disabled without a title and
        // a category.
        assertFalse(last(enabled));
        // A title of only spaces counts as no title, so the button remains disabled even once a
        // category is chosen.
        thread.postTitleChangedObserver().onNext("   ");
        thread.postCategoryObserver().onNext(new Category("2", "Theories"));
        assertFalse(last(enabled));
        thread.postTitleChangedObserver().onNext("The final battle");
        assertTrue(last(enabled));
        // The counter shows the characters left: "The final battle" is 16 characters, so it reads
        // TITLE_MAX_LENGTH minus 16.
        assertEquals(Integer.valueOf(ReplyPresenter.TITLE_MAX_LENGTH - 16), last(values(thread.postTitleCounterObservable())));

        ReplyPresenter reply = presenter(ReplyPresenter.ActionType.ADD_REPLY, "3001");
        enabled = values(reply.postButtonEnabledObservable());
        assertFalse(last(values(reply.titleVisibilityObservable())));
        // Spaces and a newline count as empty content, so a reply needs visible text before it can
        // be sent.
        reply.postContentChangedObserver().onNext(" \n ");
        assertFalse(last(enabled));
        reply.postContentChangedObserver().onNext("Me too");
        assertTrue(last(enabled));
    }

    @Test
    public void linkInTheTextGetsThePreviewOfThePageUntilClosed() {
        ReplyPresenter reply = presenter(ReplyPresenter.ActionType.ADD_REPLY, "3001");
        List<OpenGraph> previews = values(reply.openGraphLoadedObservable());
        List<Boolean> shown = values(reply.openGraphVisibilityObservable());
        String missing = BaseRequest.getServicesUrl() + "/wiki/No_such_page";
        reply.postContentChangedObserver().onNext("see " + missing + " ");
        reply.contentUrlAddedObserver().onNext(missing);
        // No preview is emitted for a page the server does not have.
        assertTrue(previews.isEmpty());

        String page = BaseRequest.getServicesUrl() + "/d/p/3001";
        reply.postContentChangedObserver().onNext("see " + page + " ");
        reply.contentUrlAddedObserver().onNext(page);
        assertEquals("Who is your favourite hero?", last(previews).getTitle());
        assertTrue(last(shown));

        reply.openGraphClosedObserver().onNext(null);
        assertFalse(last(shown));
        // After the preview is closed, adding the same link again loads nothing new, so the list
        // still holds the single preview.
        reply.contentUrlAddedObserver().onNext(page);
        assertEquals(1, previews.size());
    }

    @Test
    public void refusedPostsAskForLoginOrTellThatTheThreadIsGone() throws Exception {
        WikiaAccountManager.get(context).logOut();
        ReplyPresenter reply = presenter(ReplyPresenter.ActionType.ADD_REPLY, "9999");
        List<Void> login = values(reply.forceLoginObservable());
        List<ReplyPresenter.ThreadNotExistsData> gone = values(reply.displayPostWasDeletedMessageObservable());
        reply.postContentChangedObserver().onNext("Hello");
        // Signed out, clicking post asks for login exactly once instead of sending.
        reply.postButtonClickedObserver().onNext(null);
        assertEquals(1, login.size());

        ThreadScreenTest.logIn(context, "Alice", "wonderland");
        // The same presenter, now signed in, sends the reply to thread 9999, which the server does
        // not have; the answer names that thread and the spinner is hidden again.
        reply.postButtonClickedObserver().onNext(null);
        assertEquals("9999", last(gone).getThreadId());
        assertFalse(last(values(reply.spinnerVisibilityObservable())));

        ThreadScreenTest.logIn(context, "Poster", "posting");
        // A new presenter for an existing thread: the server refuses this user's post as blocked,
        // and the permissions it returns name who blocked them.
        reply = presenter(ReplyPresenter.ActionType.ADD_REPLY, "3001");
        List<UserPermissions> blocked = values(reply.userBlockedObservable());
        reply.postContentChangedObserver().onNext("Buy now");
        reply.postButtonClickedObserver().onNext(null);
        assertEquals("ModUser", last(blocked).getBlockedBy());
    }
}
