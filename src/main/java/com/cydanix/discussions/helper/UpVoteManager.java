package com.cydanix.discussions.helper;

import android.app.Activity;

import com.cydanix.api.model.discussion.Post;
import com.cydanix.api.provider.DiscussionRequestsProvider;
import com.cydanix.api.response.discussion.UpVoteResponse;
import com.cydanix.discussions.tracker.DiscussionsTrackerUtil;
import com.cydanix.login.WikiaAccountManager;
import com.cydanix.login.WikiaLoginIntent;

import java.util.ArrayList;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Upvotes of posts: a tap shows the new vote at once and sends it; a refused or failed vote is taken back. Signed
 * out, a tap opens the sign-in instead. Lists that show votes hear when the user signs in or out, since votes are
 * per user.
 */
public class UpVoteManager {

    public interface OnLoggedStatusChangedListener {
        void refreshAllUpVotesAfterLoggedStatusChanged();
    }

    public static class UpVoteParameters {
        private final String siteId;
        private final String threadId;
        private final String postId;
        private final boolean isThread;
        private final boolean isUpVoted;
        private final String source;
        private final String label;

        /** isUpVoted: the vote to give, unlike the one shown; the domain is not needed here. */
        public UpVoteParameters(String siteId, String threadId, String domain, String postId, boolean isThread,
                                boolean isUpVoted, String source, String label) {
            this.siteId = siteId;
            this.threadId = threadId;
            this.postId = postId;
            this.isThread = isThread;
            this.isUpVoted = isUpVoted;
            this.source = source;
            this.label = label;
        }
    }

    /** A post's vote as shown: the server's, or the one given here since. */
    public static class UpVoteState {
        private final boolean upVoted;
        private final int count;

        UpVoteState(boolean upVoted, int count) {
            this.upVoted = upVoted;
            this.count = count;
        }

        public boolean isUpVoted() {
            return upVoted;
        }

        public int getCount() {
            return count;
        }
    }

    private static UpVoteManager instance;

    /** Post id to the vote given here, which differs from the server's answer by one. */
    private final Map<String, Boolean> givenVotes = new HashMap<>();
    /** Each list with whether the user was signed in when it loaded its votes. */
    private final Map<OnLoggedStatusChangedListener, Boolean> listeners = new LinkedHashMap<>();
    private final DiscussionRequestsProvider provider;

    UpVoteManager(DiscussionRequestsProvider provider) {
        this.provider = provider;
    }

    public static synchronized UpVoteManager get() {
        if (instance == null) {
            instance = new UpVoteManager(new DiscussionRequestsProvider());
        }
        return instance;
    }

    public UpVoteState getUpVotesState(Post post) {
        final Boolean given = givenVotes.get(post.getPostId());
        if (given == null) {
            return new UpVoteState(post.isUpvoted(), post.getUpvoteCount());
        }
        return new UpVoteState(given, post.getUpvoteCount() + (given ? 1 : -1));
    }

    void forget(String postId) {
        givenVotes.remove(postId);
    }

    public void registerOnLoggedStatusChangedListeners(Activity activity, OnLoggedStatusChangedListener listener) {
        listeners.put(listener, WikiaAccountManager.get(activity).isLoggedIn());
    }

    public void unregisterOnLoggedStatusChangedListeners(OnLoggedStatusChangedListener listener) {
        listeners.remove(listener);
    }

    /** After a sign-in or sign-out, the votes a list shows are another user's: those lists reload them. */
    public void updateUpVotesIfLoginStateChanged(Activity activity) {
        final boolean nowLoggedIn = WikiaAccountManager.get(activity).isLoggedIn();
        for (Map.Entry<OnLoggedStatusChangedListener, Boolean> listener : new ArrayList<>(listeners.entrySet())) {
            if (listener.getValue() != nowLoggedIn) {
                givenVotes.clear();
                listeners.put(listener.getKey(), nowLoggedIn);
                listener.getKey().refreshAllUpVotesAfterLoggedStatusChanged();
            }
        }
    }

    /** Returns whether the vote was given; signed out it opens the sign-in and returns false. */
    public boolean onUpVoteClicked(Activity activity, OnLoggedStatusChangedListener caller, final UpVoteParameters parameters) {
        if (!WikiaAccountManager.get(activity).isLoggedIn()) {
            activity.startActivity(WikiaLoginIntent.getLoginIntent(activity));
            return false;
        }
        final boolean upVote = parameters.isUpVoted;
        if (givenVotes.containsKey(parameters.postId)) {
            givenVotes.remove(parameters.postId);
        } else {
            givenVotes.put(parameters.postId, upVote);
        }
        PostStateChangedNotifier.get().notifyRebindOnePostItem(parameters.postId);
        DiscussionsTrackerUtil.upvote(parameters.source, parameters.label, upVote);
        provider.upVote(parameters.siteId, parameters.postId, upVote)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UpVoteResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        takeBack(parameters.postId, upVote);
                    }

                    @Override
                    public void onNext(UpVoteResponse response) {
                        if (response.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                            if (parameters.isThread) {
                                PostStateChangedNotifier.get().notifyOnThreadNotExists(parameters.siteId, parameters.threadId);
                            } else {
                                PostStateChangedNotifier.get().notifyOnPostNotExists(parameters.siteId, parameters.postId);
                            }
                        } else if (!response.isSuccess()) {
                            takeBack(parameters.postId, upVote);
                        }
                    }
                });
        return true;
    }

    /** A vote the server did not take is no longer shown, unless a fresh answer replaced it already. */
    private void takeBack(String postId, boolean upVote) {
        final Boolean given = givenVotes.get(postId);
        if (given != null && given == upVote) {
            givenVotes.remove(postId);
            PostStateChangedNotifier.get().notifyRebindOnePostItem(postId);
        }
    }
}
