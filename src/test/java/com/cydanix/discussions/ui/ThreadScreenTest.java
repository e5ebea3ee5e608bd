/*
 * Starts the app's thread screen, composer and gallery through Robolectric with the intents the
 * app itself builds, and checks both the screens and what the local server stored. Every activity
 * goes through start(), which records its controller so that tearDown can pause, stop and destroy
 * it; openThread is start() for a single thread on site "1001". The screens finish their work
 * asynchronously, so tests poll with waitUntil and read the server's state through replies().
 * logIn signs in with a real sign-in request and is also called from other test classes.
 */
package com.cydanix.discussions.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.cydanix.api.model.AuthSession;
import com.cydanix.api.model.discussion.Post;
import com.cydanix.api.request.SignInRequest;
import com.cydanix.api.request.base.BaseRequest;
import com.cydanix.api.request.discussion.ModerationType;
import com.cydanix.commons.gallery.WikiGalleryActivity;
import com.cydanix.discussions.R;
import com.cydanix.discussions.adapter.PostListAdapter;
import com.cydanix.discussions.helper.UpVoteManager;
import com.cydanix.discussions.java.presenter.ReplyPresenter;
import com.cydanix.discussions.utils.IntentUtils;
import com.cydanix.login.WikiaAccountManager;
import com.cydanix.login.WikiaLoginIntent;
import com.cydanix.singlewikia.module.ConfigHelper;
import com.google.gson.JsonArray;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The thread screen and the composer from the app's own intents, against the local server: newest replies and the
 * older page, a missing thread, a reply and an edit sent from the composer, a picture picked through the app's
 * gallery, a moderation, the login the composer requires and the upvote of an exact post, also on an older page.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadScreenTest {

    private static final String SITE = "1001";
    private static final String DOMAIN = "localhost";

    private LocalServer server;
    private Context context;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server listens on the port of the services URL that the app's requests go to.
        server = LocalServer.start(Uri.parse(BaseRequest.getServicesUrl()).getPort());
        context = RuntimeEnvironment.getApplication();
        // Each test starts signed out; tests that need a user call logIn themselves.
        WikiaAccountManager.get(context).logOut();
    }

    @After
    public void tearDown() {
        // Each started activity is taken down in lifecycle order before signing out and stopping
        // the server.
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        WikiaAccountManager.get(context).logOut();
        // The next screens start from a signed-out user, as this test did.
        UpVoteManager.get().updateUpVotesIfLoginStateChanged(Robolectric.buildActivity(Activity.class).get());
        server.stop();
    }

    /** Signs in at the local server as the app's sign-in does. */
    public static void logIn(Context context, String username, String password) throws Exception {
        // The sign-in request runs synchronously and returns the session; its user id, username
        // and access token are stored as an account through the account manager, with callbacks
        // that do nothing.
        AuthSession session = new SignInRequest(username, password).call();
        WikiaAccountManager.get(context).createAccount(session.getUserId(), session.getUsername(),
                session.getAccessToken(), new WikiaAccountManager.OnAccountManagerCallback() {
                    @Override
                    public void onAccountCreated() {
                    }

                    @Override
                    public void onAccountRemoved(android.accounts.Account account, boolean isSuccess) {
                    }
                });
    }

    private static void waitUntil(Condition condition) throws InterruptedException {
        // Polls up to 100 times, sleeping 50 ms and then running what is queued on the main looper
        // each time, so a condition gets about 5 seconds; the final assert fails the test if it
        // still does not hold.
        for (int i = 0; i < 100 && !condition.holds(); i++) {
            java.lang.Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.holds());
    }

    private interface Condition {
        boolean holds();
    }

    private JsonArray replies(String threadId) {
        // Walks the server's state through the "discussions" object, the site's entry and its
        // "threads" array, and returns the "posts" of the thread with the matching id, or null
        // when no thread has that id.
        for (JsonElement thread : server.state("discussions").getAsJsonObject().getAsJsonObject(SITE).getAsJsonArray("threads")) {
            if (thread.getAsJsonObject().get("id").getAsString().equals(threadId)) {
                return thread.getAsJsonObject().getAsJsonArray("posts");
            }
        }
        return null;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when this returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    private PostListActivity openThread(String threadId) {
        return start(PostListActivity.class, IntentUtils.getIndividualThreadIntent(context, DOMAIN, SITE, threadId, null));
    }

    private static PostListAdapter adapter(Activity activity) {
        return (PostListAdapter) ((RecyclerView) activity.findViewById(R.id.post_list_recycler_view)).getAdapter();
    }

    private static PostListFragment fragment(PostListActivity activity) {
        // The list fragment is looked up by POST_LIST_TAG; tests call it directly to feed results
        // and start moderation.
        return (PostListFragment) activity.getSupportFragmentManager().findFragmentByTag(PostListFragment.POST_LIST_TAG);
    }

    @Test
    public void threadShowsItsNewestRepliesThenTheOlderPage() throws Exception {
        final PostListActivity activity = openThread("3001");
        // The server's reply count for the thread, used below to know when every page has loaded.
        final int total = replies("3001").size();
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return adapter(activity).getSize() > 0;
            }
        });
        List<Post> items = adapter(activity).getItems();
        assertEquals("Who is your favourite hero?", activity.getTitle().toString());
        // The first load holds 21 items, and item 20 matches the server's last reply, so the
        // screen opens at the newest replies.
        assertEquals(21, items.size());
        assertEquals(replies("3001").get(total - 1).getAsJsonObject().get("rawContent").getAsString(),
                items.get(20).getContent().getRawContent());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.post_list_recycler_view);
        // The load-older bar sits in the first child of the list; clicking it asks for the earlier
        // replies.
        list.getChildAt(0).findViewById(R.id.load_older_bar).performClick();
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                // Once the older page is in, the adapter holds one item more than the thread's
                // replies, with the first reply at index 1.
                return adapter(activity).getSize() == 1 + total;
            }
        });
        assertEquals("Reply 1", adapter(activity).getItems().get(1).getContent().getRawContent());
    }

    @Test
    public void missingThreadShowsThatItDoesNotExist() throws Exception {
        final PostListActivity activity = openThread("9999");
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                // The animator switches to its child at index 4 for a thread the server does not
                // have.
                return ((ViewAnimator) activity.findViewById(R.id.view_animator_post_list)).getDisplayedChild() == 4;
            }
        });
    }

    @Test
    public void composerNeedsLoginThenSendsAReplyThatTheThreadShows() throws Exception {
        Intent intent = DiscussionsReplyActivity.getAddReplyIntent(context, SITE, "3002", DOMAIN, true,
                "individual post", "button");
        ShadowActivity shadow = shadowOf(start(DiscussionsReplyActivity.class, intent));
        // Signed out, the composer starts the login screen instead of letting the user write; the
        // check compares the action of the started intent.
        assertEquals(WikiaLoginIntent.getLoginIntent(context).getAction(), shadow.getNextStartedActivity().getAction());

        logIn(context, "Alice", "wonderland");
        // The same intent is started again once signed in; the first composer stays recorded and
        // is taken down in tearDown.
        final DiscussionsReplyActivity composer = start(DiscussionsReplyActivity.class, intent);
        ((EditText) composer.findViewById(R.id.content)).setText("Sent from the composer");
        composer.findViewById(R.id.post_button).performClick();
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return composer.isFinishing();
            }
        });
        // The composer finishes with ACTION_WRITE_SUCCESS, and the server's last reply in thread
        // 3002 holds the sent text.
        assertEquals(ReplyFragment.ACTION_WRITE_SUCCESS, shadowOf(composer).getResultCode());
        JsonArray replies = replies("3002");
        assertEquals("Sent from the composer", replies.get(replies.size() - 1).getAsJsonObject().get("rawContent").getAsString());

        final PostListActivity thread = openThread("3002");
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                List<Post> items = adapter(thread).getItems();
                // A newly opened thread screen shows the sent reply as its last item, so the reply
                // comes back from the server.
                return !items.isEmpty() && items.get(items.size() - 1).getContent().getRawContent().equals("Sent from the composer");
            }
        });
    }

    @Test
    public void newThreadAboutAPageShowsItsPreviewAndWaitsForTitleAndCategory() throws Exception {
        logIn(context, "Alice", "wonderland");
        // The content carries only a link to thread 3001 on the local server, the page whose
        // preview title is checked below.
        ReplyPresenter.EditablePostContent page = new ReplyPresenter.EditablePostContent(null, null,
                BaseRequest.getServicesUrl() + "/d/p/3001", null, null);
        final DiscussionsReplyActivity composer = start(DiscussionsReplyActivity.class, DiscussionsReplyActivity
                .getCreateThreadWithContentIntent(context, SITE, DOMAIN, "homefeed", "post", page));
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return composer.findViewById(R.id.open_graph_reply_view).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Who is your favourite hero?",
                ((TextView) composer.findViewById(R.id.open_graph_title)).getText().toString());
        assertEquals(View.VISIBLE, composer.findViewById(R.id.choose_category_view).getVisibility());
        ((EditText) composer.findViewById(R.id.post_title)).setText("A hero");
        // A title is set but no category is chosen, so the post button stays disabled.
        assertFalse(composer.findViewById(R.id.post_button).isEnabled());
    }

    @Test
    public void ownReplyIsEditedAndAModeratorDeletesAReply() throws Exception {
        logIn(context, "Theorist", "theories");
        final PostListActivity thread = openThread("3001");
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return adapter(thread).getSize() > 0;
            }
        });
        // The test needs item 20, the newest reply, to be created by user "1002" for the edit to
        // be allowed.
        Post own = adapter(thread).getItem(20);
        assertEquals("1002", own.getCreator().getId());
        final DiscussionsReplyActivity composer = start(DiscussionsReplyActivity.class,
                DiscussionsReplyActivity.getEditReplyIntent(context, own, DOMAIN, "individual post"));
        EditText content = (EditText) composer.findViewById(R.id.content);
        // The edit composer opens with the reply's current text.
        assertEquals(own.getContent().getRawContent(), content.getText().toString());
        content.setText("Edited reply");
        composer.findViewById(R.id.post_button).performClick();
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return composer.isFinishing();
            }
        });
        // The composer's result code and intent are handed to the list fragment as an activity
        // result, which puts the edited text into item 20.
        fragment(thread).onActivityResult(2, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
        assertEquals("Edited reply", adapter(thread).getItem(20).getContent().getRawContent());
        // The server stores the edit on the thread's last reply.
        final JsonObject edited = replies("3001").get(replies("3001").size() - 1).getAsJsonObject();
        assertEquals("Edited reply", edited.get("rawContent").getAsString());

        // Signs in as a moderator while the thread screen stays open; the delete is then started
        // from the fragment for the reply at position 20.
        logIn(context, "ModUser", "moderate");
        Post reply = adapter(thread).getItem(20);
        fragment(thread).onDeleteClicked(reply, ModerationType.DELETE, 20);
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                // The condition rereads the reply object taken from the server state before the
                // delete until it carries isDeleted set to true.
                return edited.has("isDeleted") && edited.get("isDeleted").getAsBoolean();
            }
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPictureIsResizedAndPostedWithTheReply() throws Exception {
        // In native graphics a 2400 by 1200 picture is posted as 1920 by 960: both sides are
        // scaled by 0.8, so the 2:1 shape is kept.
        postPickedPicture(2400, 1200, 1920, 960);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void smallPickedPictureIsPostedAsItIsInLegacyGraphics() throws Exception {
        // An 800 by 400 picture is posted at its own size.
        postPickedPicture(800, 400, 800, 400);
    }

    /** Composer, image button, the app's gallery, a picked picture: the post carries it at the size expected. */
    private void postPickedPicture(int width, int height, int postedWidth, int postedHeight) throws Exception {
        File picture = new File(context.getCacheDir(), "picked.png");
        // Writes a blank RGB PNG of the requested size into the app's cache directory as the
        // picture to pick.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", picture);
        logIn(context, "Alice", "wonderland");
        // The wiki's configuration, as the app's start fetches it, allows image uploads.
        new ConfigHelper(context).refreshConfiguration().toBlocking().first();
        // Grants read access to external storage before the image button is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final DiscussionsReplyActivity composer = start(DiscussionsReplyActivity.class, DiscussionsReplyActivity
                .getAddReplyIntent(context, SITE, "3002", DOMAIN, true, "individual post", "button"));
        composer.findViewById(R.id.add_image_button).performClick();
        // Clicking the image button starts the app's gallery; the test then starts that activity
        // itself from the recorded intent.
        Intent galleryIntent = shadowOf(composer).getNextStartedActivity();
        assertEquals(WikiGalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());
        WikiGalleryActivity gallery = start(WikiGalleryActivity.class, galleryIntent);
        // The gallery's own next started activity gets RESULT_OK with the file's URI, as if the
        // picture had been picked there; the gallery's result is then delivered back to the
        // composer under the intent that launched the gallery.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        shadowOf(composer).receiveResult(galleryIntent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                // The image container becomes visible once the composer holds the picked picture.
                return composer.findViewById(R.id.image_container).getVisibility() == View.VISIBLE;
            }
        });
        ((EditText) composer.findViewById(R.id.content)).setText("With a picture");
        composer.findViewById(R.id.post_button).performClick();
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return composer.isFinishing();
            }
        });
        JsonArray replies = replies("3002");
        // The size stored with the reply's first content image is the size after any resizing.
        JsonObject image = replies.get(replies.size() - 1).getAsJsonObject().getAsJsonArray("contentImages").get(0).getAsJsonObject();
        assertEquals(postedWidth, image.get("width").getAsInt());
        assertEquals(postedHeight, image.get("height").getAsInt());

        final PostListActivity thread = openThread("3002");
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return adapter(thread).getSize() > 0;
            }
        });
        RecyclerView list = (RecyclerView) thread.findViewById(R.id.post_list_recycler_view);
        // Scrolling to the last item and running the main looper binds its view holder, which
        // findViewHolderForAdapterPosition needs before it can return a view.
        list.scrollToPosition(adapter(thread).getSize() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(adapter(thread).getSize() - 1).itemView
                .findViewById(R.id.thread_image).getVisibility());
    }

    @Test
    public void exactPostOnAnOlderPageIsShownAndUpvotedOnce() throws Exception {
        logIn(context, "Alice", "wonderland");
        final PostListActivity thread = openThread("3001");
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                return adapter(thread).getSize() > 0;
            }
        });
        // The second reply lies on the older page, beyond the newest replies the thread opens with.
        final JsonObject older = replies("3001").get(1).getAsJsonObject();
        final int votes = older.get("upvoteCount").getAsInt();
        final String postId = older.get("id").getAsString();
        // Replaces the fragment with one opened at the exact older post, and commitNow applies the
        // change at once; the wait below expects this to add one upvote to that post on the
        // server.
        thread.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, PostListFragment
                .newExactPostInstance(DOMAIN, SITE, "3001", postId, null, false, false, true, false),
                PostListFragment.POST_LIST_TAG).commitNow();
        waitUntil(new Condition() {
            @Override
            public boolean holds() {
                // Waits for the server's count to reach exactly one more than before the fragment
                // was opened.
                return older.get("upvoteCount").getAsInt() == votes + 1;
            }
        });
        int shown = -1;
        for (int i = 0; i < adapter(thread).getSize(); i++) {
            // Keeps the index of the last item whose id matches the post, or -1 if none does.
            shown = adapter(thread).getItem(i).getPostId().equals(postId) ? i : shown;
        }
        assertTrue(shown >= 0);
        RecyclerView list = (RecyclerView) thread.findViewById(R.id.post_list_recycler_view);
        list.scrollToPosition(shown);
        shadowOf(Looper.getMainLooper()).idle();
        // The upvote label ends with a space and the new count; for example, with 5 votes before,
        // it ends in " 6".
        assertTrue(((TextView) list.findViewHolderForAdapterPosition(shown).itemView.findViewById(R.id.thread_upvote))
                .getText().toString().endsWith(" " + (votes + 1)));
    }
}
