/*
 * Handles a moderation tap in order: a signed-out user is sent to sign in; otherwise the new state
 * is stored in givenStates and the post is rebound at once, and only then is the request sent. The
 * server's answer then either confirms with a snackbar, restores the state from before the tap, or
 * reports the post or thread as gone. givenStates is static and keyed by post id, and
 * getModerationState prefers it over the post's own fields until forget drops an entry. Lists
 * learn of every change through PostStateChangedNotifier.
 */
package com.cydanix.discussions.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cydanix.api.model.discussion.Post;
import com.cydanix.api.model.discussion.Thread;
import com.cydanix.api.provider.DiscussionRequestsProvider;
import com.cydanix.api.request.discussion.ModerationType;
import com.cydanix.api.response.BaseResponse;
import com.cydanix.discussions.R;
import com.cydanix.login.WikiaAccountManager;
import com.cydanix.login.WikiaLoginIntent;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Moderation of posts and threads (report, approve, delete and restore, lock and unlock): the new state shows at
 * once, the server is asked, and a refused or failed moderation is taken back. A delete or lock can be undone from
 * its snackbar.
 */
public class ModerationStateManager {

    /**
     * Whoever started the moderation shows its result; the action variant carries the undo.
     */
    public interface OnDisplaySnackbarListener {
        void displaySnackbarWithAction(String text, String actionText, View.OnClickListener actionClickListener);

        void displaySnackbar(String text);
    }

    /**
     * One moderation request: the type, the site, and whether it acts on the thread or on a single
     * post.
     */
    public static class ModerationOperation {
        private final ModerationType type;
        private final String siteId;
        private final boolean isThread;
        private final String threadId;
        private final String postId;
        private final String creatorId;

        public ModerationOperation(ModerationType type, String siteId, boolean isThread, String threadId, String postId,
                                   String creatorId) {
            this.type = type;
            this.siteId = siteId;
            this.isThread = isThread;
            this.threadId = threadId;
            this.postId = postId;
            this.creatorId = creatorId;
        }

        /**
         * A copy that only changes the type; it is used to build an undo of the same post.
         */
        ModerationOperation withType(ModerationType type) {
            return new ModerationOperation(type, siteId, isThread, threadId, postId, creatorId);
        }
    }

    /**
     * Immutable state as shown; each change builds a new instance through after().
     */
    public static class ModerationState {
        private final boolean deleted;
        private final boolean reported;
        private final boolean locked;

        ModerationState(boolean deleted, boolean reported, boolean locked) {
            this.deleted = deleted;
            this.reported = reported;
            this.locked = locked;
        }

        public static ModerationState from(Post post) {
            // Only a Thread can be locked; any other post reads as unlocked.
            return new ModerationState(post.isDeleted(), post.isReported(), post instanceof Thread && ((Thread) post).isLocked());
        }

        public boolean isDeleted() {
            return deleted;
        }

        public boolean isReported() {
            return reported;
        }

        public boolean isLocked() {
            return locked;
        }

        /**
         * Changes one flag and keeps the other two: REPORT and APPROVE set or clear reported,
         * DELETE and UNDELETE set or clear deleted, and any other type sets locked only for LOCK.
         * For example, reported true with APPROVE gives reported false, while deleted and locked
         * stay the same.
         */
        ModerationState after(ModerationType type) {
            switch (type) {
                case REPORT:
                case APPROVE:
                    return new ModerationState(deleted, type == ModerationType.REPORT, locked);
                case DELETE:
                case UNDELETE:
                    return new ModerationState(type == ModerationType.DELETE, reported, locked);
                default:
                    return new ModerationState(deleted, reported, type == ModerationType.LOCK);
            }
        }
    }

    private static ModerationStateManager instance;

    /** Post id (a thread's: its first post's) to the state given here. */
    private static final Map<String, ModerationState> givenStates = new HashMap<>();

    /**
     * The application context, taken in get(), since the single instance outlives any one screen.
     */
    private final Context context;
    private final DiscussionRequestsProvider provider = new DiscussionRequestsProvider();

    private ModerationStateManager(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context creates the instance; later contexts are ignored.
     */
    public static synchronized ModerationStateManager get(Context context) {
        if (instance == null) {
            instance = new ModerationStateManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Package-private so ThreadsStateManager can drop a state once fresh server data already
     * includes it.
     */
    static void forget(String postId) {
        givenStates.remove(postId);
    }

    /**
     * Uses the post id even for a thread, matching the key that show() stores.
     */
    public ModerationState getModerationState(Post post) {
        final ModerationState given = givenStates.get(post.getPostId());
        return given != null ? given : ModerationState.from(post);
    }

    public void onModerationClicked(final Activity activity, final ModerationOperation operation,
                                    final ModerationState currentState, final OnDisplaySnackbarListener listener) {
        // Signed out, nothing is shown or sent; the sign-in screen opens instead.
        if (!WikiaAccountManager.get(activity).isLoggedIn()) {
            activity.startActivity(WikiaLoginIntent.getLoginIntent(activity));
            return;
        }
        // Built from the state the caller passed in, so it is the shown state, not the post's raw
        // fields, that changes.
        final ModerationState newState = currentState.after(operation.type);
        // Shown before the request so the card changes at once; failed() takes it back if needed.
        show(operation.postId, newState);
        // A thread is moderated by its thread id and a reply by its post id, while the shown state
        // stays keyed by post id.
        final String id = operation.isThread ? operation.threadId : operation.postId;
        // The request runs on an IO thread and results come back on the main thread, where
        // rebinding and snackbars happen.
        provider.moderate(operation.siteId, operation.type, operation.isThread, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        failed();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // A 404 means the post or thread is gone: lists are told to drop it, no
                        // snackbar is shown and the given state is left in place.
                        if (response.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                            if (operation.isThread) {
                                PostStateChangedNotifier.get().notifyOnThreadNotExists(operation.siteId, operation.threadId);
                            } else {
                                PostStateChangedNotifier.get().notifyOnPostNotExists(operation.siteId, operation.postId);
                            }
                        } else if (!response.isSuccess()) {
                            failed();
                        } else {
                            done();
                        }
                    }

                    // Restores the state from before the tap, not the post's own fields.
                    private void failed() {
                        show(operation.postId, currentState);
                        listener.displaySnackbar(context.getString(R.string.moderation_failed));
                    }

                    private void done() {
                        // The success text is formatted with the action's label.
                        final String text = context.getString(R.string.moderation_done, context.getString(label(operation.type)));
                        final ModerationType undo = undoOf(operation.type);
                        if (undo == null) {
                            listener.displaySnackbar(text);
                        } else {
                            listener.displaySnackbarWithAction(text, context.getString(R.string.thread_action_undo),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The undo runs the whole flow again with newState as
                                            // its current state, so an undo that fails returns to
                                            // the moderated state.
                                            onModerationClicked(activity, operation.withType(undo), newState, listener);
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Store first, then rebind, because the rebind reads getModerationState.
     */
    private static void show(String postId, ModerationState state) {
        givenStates.put(postId, state);
        PostStateChangedNotifier.get().notifyRebindOnePostItem(postId);
    }

    /**
     * Only delete and lock get an undo; their reverses, and report and approve, get a plain
     * snackbar.
     */
    private static ModerationType undoOf(ModerationType type) {
        switch (type) {
            case DELETE:
                return ModerationType.UNDELETE;
            case LOCK:
                return ModerationType.UNLOCK;
            default:
                return null;
        }
    }

    public static int label(ModerationType type) {
        switch (type) {
            case REPORT:
                return R.string.thread_action_report;
            case APPROVE:
                return R.string.thread_action_approve;
            case DELETE:
                return R.string.thread_action_delete;
            case UNDELETE:
                return R.string.thread_action_undelete;
            case LOCK:
                return R.string.thread_action_lock;
            // Every type not listed above, in this code only UNLOCK, gets the unlock label.
            default:
                return R.string.thread_action_unlock;
        }
    }
}
