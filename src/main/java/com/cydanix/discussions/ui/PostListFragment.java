/*
 * Shows one discussion thread, with the thread itself as the first adapter item and its replies
 * after it, loaded page by page from the discussion API. LoadItemsCallable builds the first or
 * previous-page request and keeps the nextPage and previousPage links up to date.
 * handleSuccessfulResponse fills the adapter, and onSuccess then runs the one-shot actions stored
 * in the arguments: scroll to a post, edit, reply and upvote. Older replies come through
 * startLoadingMoreData, which follows nextPage. Reply, edit and login screens return through
 * onActivityResult, while upvote, moderation and account changes come back through listener
 * callbacks. A ViewAnimator switches between the progress, list, error, offline and thread-missing
 * screens, and the host activity must implement AppBarLayoutCallback because it is cast to that
 * type.
 */
package com.cydanix.discussions.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import bolts.Continuation;
import bolts.Task;

import com.google.common.base.Strings;
import com.cydanix.api.exception.ParseResponseException;
import com.cydanix.api.exception.ThreadNotFoundException;
import com.cydanix.api.model.discussion.ContentImage;
import com.cydanix.api.model.discussion.Post;
import com.cydanix.api.model.discussion.PostContent;
import com.cydanix.api.model.discussion.PostCreator;
import com.cydanix.api.model.discussion.PostCreatorTransformation;
import com.cydanix.api.model.discussion.Thread;
import com.cydanix.api.model.discussion.ThreadContent;
import com.cydanix.api.model.profile.UserProfile;
import com.cydanix.api.request.discussion.ModerationType;
import com.cydanix.api.request.discussion.PermalinkRequest;
import com.cydanix.api.request.discussion.PostListRequest;
import com.cydanix.api.response.discussion.EditPostResponse;
import com.cydanix.api.response.discussion.PostListResponse;
import com.cydanix.api.util.Preconditions;
import com.cydanix.commons.listeners.AppBarLayoutCallback;
import com.cydanix.commons.recycler.loadmore.BaseLoadMoreWithPreviousPageFragment;
import com.cydanix.commons.ui.lightbox.LightboxTrackerUtil;
import com.cydanix.commons.utils.BoltsUtils;
import com.cydanix.commons.utils.CoordinatorLayoutUtils;
import com.cydanix.commons.utils.NetworkUtils;
import com.cydanix.commons.utils.ResourcesUtils;
import com.cydanix.commons.utils.StyleUtils;
import com.cydanix.commons.view.AvatarView;
import com.cydanix.commons.view.MaxWidthItemDecoration;
import com.cydanix.discussions.R;
import com.cydanix.discussions.action.DiscussionActionManager;
import com.cydanix.discussions.adapter.PostListAdapter;
import com.cydanix.discussions.adapter.ThreadViewHolder;
import com.cydanix.discussions.helper.DiscussionsIntentHelper;
import com.cydanix.discussions.helper.ModerationStateManager;
import com.cydanix.discussions.helper.PostStateChangedNotifier;
import com.cydanix.discussions.helper.ThreadsStateManager;
import com.cydanix.discussions.helper.UpVoteManager;
import com.cydanix.discussions.tracker.DiscussionsTrackerUtil;
import com.cydanix.discussions.utils.DiscussionsUtils;
import com.cydanix.discussions.utils.IntentUtils;
import com.cydanix.discussions.utils.PostListUtils;
import com.cydanix.login.WikiaAccount;
import com.cydanix.login.WikiaAccountManager;
import com.cydanix.login.WikiaLoginIntent;
import com.cydanix.login.helper.ProfileHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

/**
 * Implements the adapter, upvote, post-state and account listener interfaces so those components
 * call back into it. Throughout, adapter position 0 is treated as the thread and every other
 * position as a reply.
 */
public class PostListFragment
        extends BaseLoadMoreWithPreviousPageFragment<Post, PostListAdapter, PostListFragment.PostListResult>
        implements SwipeRefreshLayout.OnRefreshListener, PostListAdapter.LoadMoreInterface,
        ThreadViewHolder.OnThreadOptionClickedListener, PostStateChangedNotifier.OnPostStateChangedListener,
        UpVoteManager.OnLoggedStatusChangedListener, WikiaAccountManager.OnAccountManagerCallback {

    public static final String POST_LIST_TAG = "postList";

    /**
     * Keys shared by the arguments bundle and the saved instance state. KEY_THREAD_TITLE and the
     * paging keys are read from saved state when it exists.
     */
    private static final String KEY_SITE_ID = "siteId";
    private static final String KEY_THREAD_ID = "threadId";
    private static final String KEY_DISCUSSION_DOMAIN = "discussionDomain";
    private static final String KEY_POST_ID = "postId";
    private static final String KEY_NEXT_PAGE = "nextPage";
    private static final String KEY_PRESENTED_USER_POST = "presentedUserPost";
    private static final String KEY_JUST_ADDED_REPLY = "just_added_reply";
    private static final String KEY_THREAD_TITLE = "thread_title";
    private static final String KEY_EDIT = "edit";
    private static final String KEY_REPLY = "reply";
    /**
     * Chooses "push" instead of "button" or "label" as the tracking source for the pending reply
     * or upvote in onSuccess, and is cleared after one of them uses it.
     */
    private static final String KEY_FROM_PUSH = "fromPush";
    private static final String KEY_UPVOTE = "upvote";

    /**
     * Page size for the first and previous-page requests in LoadItemsCallable. The older-replies
     * request in startLoadingMoreData sets no limit.
     */
    private static final int LIMIT = 20;

    private static final int MENU_SHARE = 1;

    /**
     * Request codes that onActivityResult uses to tell the reply, edit and login-for-edit results
     * apart, so each must differ from the others.
     */
    private static final int REQUEST_CODE_REPLY = 1337;
    private static final int REQUEST_CODE_EDIT_POST = 2;
    private static final int REQUEST_CODE_LOGIN_FOR_EDIT_POST = 3;
    /**
     * Screen indexes handed to showView to pick which ViewAnimator child is displayed.
     */
    private static final int VIEW_PROGRESS = 0;
    private static final int VIEW_RECYCLER = 1;
    private static final int VIEW_ERROR = 2;
    private static final int VIEW_NO_CONNECTION = 3;
    private static final int VIEW_THREAD_NOT_EXISTS = 4;

    private String siteId;
    private String threadId;
    private String discussionDomain;
    /**
     * Set only by newExactPostInstance. When it is non-empty, the first load uses a permalink
     * request for this post and onSuccess scrolls to it once.
     */
    private String postId;
    /**
     * Link to the page of older replies. An empty or null value makes hasOlderData false, and
     * refresh paths reset it to null.
     */
    private String nextPage;
    /**
     * Makes the scroll to postId happen only once, even across recreation, because it is written
     * to saved state.
     */
    private boolean presentedUserPost;
    /**
     * When true, the next first-page load skips the permalink request, scrolls to the end, shows
     * the sent message, and then clears the flag.
     */
    private boolean justAddedReply;
    private CoordinatorLayout coordinatorLayout;
    private String threadTitle;
    private ViewAnimator mViewAnimator;
    /**
     * The most recent moderation snackbar, kept so the next moderation action can dismiss it
     * first.
     */
    private Snackbar snackbar;
    private MenuItem shareMenuItem;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View bottomActionBar;
    /**
     * Pixel height of the bottom reply bar, used as the recycler's bottom padding so the last item
     * is not hidden under the bar.
     */
    private int bottomBarHeight;

    /**
     * Builds a fragment for a whole thread. The three ids go through Preconditions.checkNotEmpty
     * before they are stored. With no postId in the bundle, the first load requests the thread by
     * threadId.
     */
    public static PostListFragment newInstance(@NotNull String discussionDomain, @NotNull String siteId,
            @NotNull String threadId, @Nullable String threadTitle, boolean justAddedReply, boolean edit,
            boolean reply) {
        PostListFragment fragment = new PostListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_DISCUSSION_DOMAIN, Preconditions.checkNotEmpty(discussionDomain));
        args.putString(KEY_SITE_ID, Preconditions.checkNotEmpty(siteId));
        args.putString(KEY_THREAD_ID, Preconditions.checkNotEmpty(threadId));
        args.putString(KEY_THREAD_TITLE, threadTitle);
        args.putBoolean(KEY_JUST_ADDED_REPLY, justAddedReply);
        args.putBoolean(KEY_EDIT, edit);
        args.putBoolean(KEY_REPLY, reply);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment focused on one post. It adds postId and the upvote and fromPush flags, and
     * never stores KEY_JUST_ADDED_REPLY, so that flag reads false in onCreate.
     */
    public static PostListFragment newExactPostInstance(@NotNull String discussionDomain, @NotNull String siteId,
            @NotNull String threadId, @NotNull String postId, @Nullable String threadTitle, boolean edit,
            boolean reply, boolean upvote, boolean fromPush) {

        PostListFragment fragment = new PostListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_DISCUSSION_DOMAIN, Preconditions.checkNotEmpty(discussionDomain));
        args.putString(KEY_SITE_ID, Preconditions.checkNotEmpty(siteId));
        args.putString(KEY_THREAD_ID, Preconditions.checkNotEmpty(threadId));
        args.putString(KEY_POST_ID, Preconditions.checkNotEmpty(postId));
        args.putString(KEY_THREAD_TITLE, threadTitle);
        args.putBoolean(KEY_EDIT, edit);
        args.putBoolean(KEY_REPLY, reply);
        args.putBoolean(KEY_UPVOTE, upvote);
        args.putBoolean(KEY_FROM_PUSH, fromPush);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Required for onCreateOptionsMenu to be called, which adds the share item.
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        siteId = args.getString(KEY_SITE_ID);
        threadId = args.getString(KEY_THREAD_ID);
        postId = args.getString(KEY_POST_ID);
        discussionDomain = args.getString(KEY_DISCUSSION_DOMAIN);
        // The reply flag is honoured only on first creation. After recreation it reads false, so
        // the scroll-to-end and the sent message are not repeated.
        justAddedReply = savedInstanceState == null && args.getBoolean(KEY_JUST_ADDED_REPLY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        setupBottomActionBar(inflater);
        return fragmentView;
    }

    /**
     * The bar is inflated into the activity's bottom container, outside this fragment's own view.
     * It is inflated without attaching and then added explicitly, so onDestroyView has to remove
     * it again.
     */
    private void setupBottomActionBar(LayoutInflater inflater) {
        bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.post_reply_bottom_bar_height);
        ViewGroup bottomContainer = ((AppBarLayoutCallback) getActivity()).getBottomContainer();
        bottomActionBar = inflater.inflate(R.layout.post_action_bar_layout, bottomContainer, false);
        bottomContainer.addView(bottomActionBar);

        EditText writeReply = (EditText) bottomActionBar.findViewById(R.id.bottom_bar_write_reply_view);

        setReplyButtonBackgroundTint(writeReply);

        writeReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscussionsTrackerUtil.repliesTapped("individual post");
                // Taps on the reply field open the reply screen with "bar" as the source.
                openReplyScreen("bar");
            }
        });

        AvatarView avatarView = (AvatarView) bottomActionBar.findViewById(R.id.post_action_bar_avatar);
        final WikiaAccountManager wikiaAccountManager = WikiaAccountManager.get(getActivity());
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out taps do nothing. Logged-in taps open the current user's profile
                // through the same path that post rows use.
                if (wikiaAccountManager.isLoggedIn()) {
                    DiscussionsTrackerUtil.discussionProfileTapped();
                    DiscussionsTrackerUtil.userTapped("individual post");
                    WikiaAccount userAccount = wikiaAccountManager.getAccountForLoggedUser();
                    UserProfile userProfile = ProfileHelper.getUserProfile(userAccount);
                    onUserProfileClicked(userAccount.getUserId(), userAccount.getUsername(), userProfile.getAvatarUrl(),
                            null);
                }
            }
        });
        // The avatar is loaded once, when the view is built. A null URL is passed when nobody is
        // logged in.
        avatarView.setUpAndLoadAvatar(
                wikiaAccountManager.isLoggedIn()
                        ? ProfileHelper.getUserProfile(wikiaAccountManager.getAccountForLoggedUser()).getAvatarUrl()
                        : null, AvatarView.AvatarSize.SMALL_30, false, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved state takes priority over the argument title, because handleSuccessfulResponse and
        // edits replace the title after creation.
        threadTitle = savedInstanceState != null
                ? savedInstanceState.getString(KEY_THREAD_TITLE)
                : getArguments().getString(KEY_THREAD_TITLE);
        int maxWidth = getResources().getDimensionPixelSize(R.dimen.discussions_max_width);
        mRecyclerView.addItemDecoration(new MaxWidthItemDecoration(maxWidth));
        coordinatorLayout = ((AppBarLayoutCallback) getActivity()).getCoordinatorLayout();
        mViewAnimator = (ViewAnimator) view.findViewById(R.id.view_animator_post_list);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.discussion_refresh_spinner_color);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.discussion_refresh_spinner_background);

        ImageView warningImage = (ImageView) view.findViewById(R.id.warning_image);
        StyleUtils.setColorMask(getActivity(), warningImage.getDrawable(), android.R.color.darker_gray);
        // Both the error screen and the offline screen retry by starting a fresh first load.
        view.findViewById(R.id.error_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstData();
            }
        });

        view.findViewById(R.id.no_network).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstData();
            }
        });

        // Both branches load only when the adapter is still empty and otherwise show the list as
        // it is. The saved-state branch also restores the paging link and the scroll-once flag.
        if (savedInstanceState != null) {
            nextPage = savedInstanceState.getString(KEY_NEXT_PAGE);
            presentedUserPost = savedInstanceState.getBoolean(KEY_PRESENTED_USER_POST);
            if (mAdapter.isEmpty()) {
                loadFirstData();
            } else {
                showAnimatorChild(VIEW_RECYCLER);
            }
        } else {
            if (mAdapter.isEmpty()) {
                loadFirstData();
            } else {
                showAnimatorChild(VIEW_RECYCLER);
            }
        }
        // Registered here and unregistered in onDestroyView, so callbacks reach the fragment only
        // while its view exists.
        UpVoteManager.get().registerOnLoggedStatusChangedListeners(getActivity(), this);
        PostStateChangedNotifier.get().registerOnPostStateChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(threadTitle);

        updateBottomActionBarVisibility();

        // Registered in onResume and removed in onPause, so account changes arrive only while the
        // fragment is resumed. Re-reading login state here catches any change made while it was
        // paused.
        UpVoteManager.get().updateUpVotesIfLoginStateChanged(getActivity());

        final WikiaAccountManager wikiaAccountManager = WikiaAccountManager.get(getActivity());
        wikiaAccountManager.addAccountManagerCallback(this);

        mAdapter.setLoggedIn(wikiaAccountManager.isLoggedIn());
    }

    @Override
    public void onPause() {
        super.onPause();
        WikiaAccountManager.get(getActivity()).removeAccountManagerCallback(this);
    }

    @Override
    public void onDestroyView() {
        ((AppBarLayoutCallback) getActivity()).getBottomContainer().removeView(bottomActionBar);
        UpVoteManager.get().unregisterOnLoggedStatusChangedListeners(this);
        PostStateChangedNotifier.get().unregisterOnPostStateChangedListener(this);
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The share item starts hidden until a loaded, non-deleted thread makes isShareEnabled
        // true. updateShareOptionVisibility toggles it after that.
        if (getActivity() != null) {
            shareMenuItem = addMenuItem(menu, MENU_SHARE, R.string.share, R.drawable.ic_share_24x, isShareEnabled());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        if (item.getItemId() == MENU_SHARE) {
            DiscussionsTrackerUtil.postShare("individual post");
            onThreadShared(threadId);
            success = true;
        } else {
            success = super.onOptionsItemSelected(item);
        }

        return success;
    }

    /**
     * Tints the icon, shows it as an action when there is room, and sets visibility. The null
     * checks skip this styling when there is no item or no activity.
     */
    private MenuItem addMenuItem(Menu menu, int itemId, int itemResId, int drawableResId, boolean isVisible) {
        MenuItem menuItem = menu.add(Menu.NONE, itemId, Menu.NONE, itemResId).setIcon(drawableResId);
        FragmentActivity activity = getActivity();
        if (menuItem != null && activity != null) {
            StyleUtils.setActionButtonDrawableMask(activity, menuItem.getIcon());
            MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menuItem.setVisible(isVisible);
        }
        return menuItem;
    }

    @Override
    public void onReplyButtonClicked(String threadId, String source) {
        // Accepts only this fragment's own thread id. With Guava's checkState, any other id throws
        // IllegalStateException.
        com.google.common.base.Preconditions.checkState(this.threadId.equals(threadId));
        openReplyScreen(source);
    }

    /**
     * The result comes back to onActivityResult under REQUEST_CODE_REPLY, and a successful write
     * triggers a reload.
     */
    private void openReplyScreen(String source) {
        Intent addReplyIntent =
                DiscussionsReplyActivity.getAddReplyIntent(getActivity(), siteId, threadId, discussionDomain, true,
                        "individual post", source);
        startActivityForResult(addReplyIntent, REQUEST_CODE_REPLY);
    }

    @Override
    public void onThreadShared(String threadId) {
        Intent shareThreadIntent = DiscussionsIntentHelper.getThreadShareIntent(getActivity().getString(R.string.post_share_text), discussionDomain, threadId);
        getActivity().startActivity(shareThreadIntent);
    }

    /**
     * Wraps the background so DrawableCompat can tint it on all API levels, then unwraps it and
     * sets it back on the field.
     */
    private void setReplyButtonBackgroundTint(EditText writeReply) {
        Drawable wrapDrawable = DrawableCompat.wrap(writeReply.getBackground());
        DrawableCompat.setTint(wrapDrawable, getResources().getColor(R.color.discussion_item_action));
        writeReply.setBackground(DrawableCompat.unwrap(wrapDrawable));
    }

    private void updateShareOptionVisibility() {
        if (shareMenuItem != null) {
            shareMenuItem.setVisible(isShareEnabled());
        }
    }

    /**
     * Needs at least one item, and needs item 0, the thread, not to be deleted in its moderation
     * state. An empty adapter therefore hides sharing until the first load finishes.
     */
    private boolean isShareEnabled() {
        return mAdapter.getItemCount() > 0 && !ModerationStateManager.get(getContext()).getModerationState(mAdapter
                .getItem(0)).isDeleted();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_NEXT_PAGE, nextPage);
        outState.putBoolean(KEY_PRESENTED_USER_POST, presentedUserPost);
        outState.putString(KEY_THREAD_TITLE, threadTitle);
    }

    /**
     * Clears the adapter before loading so that handleSuccessfulResponse finds it empty and
     * inserts the thread at position 0. When offline, it shows the offline screen and leaves the
     * items untouched.
     */
    private void loadFirstData() {
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            showAnimatorChild(VIEW_PROGRESS);
            mAdapter.clearItems();
            loadItems();
        } else {
            showAnimatorChild(VIEW_NO_CONNECTION);
        }
    }

    /**
     * Follows the nextPage link on the background executor, then handles the response on the UI
     * thread. viewableOnly(false) matches the first-page request. The final TaskErrorLogger
     * continuation receives anything thrown inside the UI continuation.
     */
    private void startLoadingMoreData() {
        mAdapter.setLoadMoreBarToProgress();
        Task.call(new PostListRequest(nextPage).viewableOnly(false).callable(), Task.BACKGROUND_EXECUTOR)
                .continueWith(new Continuation<PostListResponse, Void>() {
                    @Override
                    public Void then(Task<PostListResponse> task) throws Exception {
                        // A task that did not finish and a response that is not a success both end
                        // in the retry button, and nextPage stays unchanged so a retry asks for
                        // the same page.
                        if (BoltsUtils.isFinished(task) && task.getResult().isSuccess()) {
                            PostListResponse result = task.getResult();
                            // The next link of each loaded page replaces nextPage. Once the server
                            // returns none, hasOlderData turns false.
                            nextPage = result.getNextLink();
                            onLoadMoreSuccess(result);
                        } else {
                            mAdapter.setLoadMoreBarToRetryButton();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR)
                .continueWith(new BoltsUtils.TaskErrorLogger());
    }

    private void onLoadMoreSuccess(PostListResponse response) {
        // Inserts the reversed list from the response as older posts, the same reversed form that
        // PostListResult uses for the first page.
        mAdapter.insertOlderPosts(response.getReversedPostList());
    }

    @Override
    protected void handleSuccessfulResponse(PostListResult response, boolean isRefreshing) {
        super.handleSuccessfulResponse(response, isRefreshing);

        if (isRefreshing) {
            mAdapter.clearItems();
        }

        if (mAdapter.isEmpty()) {
            Thread thread = response.getThread();
            mAdapter.insertThread(thread);
            threadTitle = thread.getContent().getTitle();
            getActivity().setTitle(threadTitle);
        }

        List<Post> postList = response.getItems();
        mAdapter.addAllItems(postList);
        mAdapter.setHasMoreProgress(hasMoreData());
        mAdapter.setHasError(false);

        // Shares the freshly loaded thread details with ThreadsStateManager.
        ThreadsStateManager.get().onThreadDetailsLoaded(response.getThread());

        showAnimatorChild(VIEW_RECYCLER);

        // One-shot handling after a new reply. The bottom padding is raised to bar height plus
        // toolbar height so the last reply can scroll clear of both; for example, 48 plus 56 gives
        // 104 px. Once the smooth scroll settles, RestoreDefaultRecyclerViewPadding shrinks the
        // padding back as the user scrolls.
        if (justAddedReply) {
            justAddedReply = false;
            updateBottomActionBarVisibility();
            final int toolbarHeight =
                    ResourcesUtils.getPixelSizeFromAttribute(getContext(), android.R.attr.actionBarSize);

            mRecyclerView.setPadding(0, 0, 0, bottomBarHeight + toolbarHeight);
            // Queued on the view so the scroll starts after the newly added items are laid out.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                // Removes itself on the first idle state so the padding listener
                                // is attached only once.
                                mRecyclerView.removeOnScrollListener(this);
                                mRecyclerView.addOnScrollListener(
                                        new RestoreDefaultRecyclerViewPadding(bottomBarHeight, toolbarHeight));
                            }
                        }
                    });
                    mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
                }
            });
            Snackbar.make(coordinatorLayout, getString(R.string.message_sent), Snackbar.LENGTH_LONG).show();
        } else {
            updateBottomActionBarVisibility();
        }
        updateShareOptionVisibility();
    }

    /**
     * Writes the recycler's bottom padding outright, which replaces any extra padding set after a
     * new reply.
     */
    private void updateBottomActionBarVisibility() {
        if (isBottomActionBarVisible()) {
            bottomActionBar.setVisibility(View.VISIBLE);
            mRecyclerView.setPadding(0, 0, 0, bottomBarHeight);
        } else {
            bottomActionBar.setVisibility(View.GONE);
            mRecyclerView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * The bar is hidden when the list is empty, or when the thread at position 0 is deleted or
     * locked in its moderation state.
     */
    private boolean isBottomActionBarVisible() {
        boolean isBottomActionBarVisible;
        if (mAdapter.getItemCount() == 0) {
            isBottomActionBarVisible = false;
        } else {
            ModerationStateManager.ModerationState moderationState =
                    ModerationStateManager.get(getContext()).getModerationState(mAdapter.getItem(0));
            isBottomActionBarVisible = !moderationState.isDeleted() && !moderationState.isLocked();
        }

        return isBottomActionBarVisible;
    }

    @Override
    public void onRefresh() {
        DiscussionsTrackerUtil.pullToRefresh("individual post");
        previousPage = null;
        nextPage = null;
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            refreshItems();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void showAnimatorChild(int childIndex) {
        showView(childIndex);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_post_list;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.post_list_recycler_view;
    }

    /**
     * The login state is captured once at adapter creation. onResume and the account callbacks
     * keep it current afterwards.
     */
    @Override
    protected PostListAdapter getAdapter() {
        boolean isLoggedIn = WikiaAccountManager.get(getActivity()).isLoggedIn();
        return new PostListAdapter(getActivity(), this, this, isLoggedIn);
    }

    @Override
    protected void onItemClick(View view, int position) {
        // do nothing
    }

    @Override
    public boolean hasOlderData() {
        return !Strings.isNullOrEmpty(nextPage);
    }

    @Override
    public void onLoadMoreClicked() {
        DiscussionsTrackerUtil.replyMore();
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            startLoadingMoreData();
        } else {
            mAdapter.setLoadMoreBarToRetryButton();
        }
    }

    @Override
    public void refreshAllUpVotesAfterLoggedStatusChanged() {
        previousPage = null;
        nextPage = null;
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            showAnimatorChild(VIEW_PROGRESS);
            refreshItems();
        } else {
            showAnimatorChild(VIEW_NO_CONNECTION);
        }
    }

    @Override
    public void onRebindOnePostItem(String postId) {
        int postPositionInPostList = DiscussionsUtils.getPostPositionInPostList(mAdapter.getItems(), postId);
        if (postPositionInPostList >= 0) {
            mAdapter.notifyItemChanged(postPositionInPostList);
            if (postPositionInPostList == 0) {
                updateShareOptionVisibility();
                updateBottomActionBarVisibility();
            }
        }
    }

    @Override
    public void onAccountRemoved(Account account, boolean isSuccess) {
        WikiaAccountManager wikiaAccountManager = WikiaAccountManager.get(getContext());
        mAdapter.setLoggedIn(wikiaAccountManager.isLoggedIn());
    }

    @Override
    public void onAccountCreated() {
        WikiaAccountManager wikiaAccountManager = WikiaAccountManager.get(getContext());
        mAdapter.setLoggedIn(wikiaAccountManager.isLoggedIn());
    }

    @Override
    public void onRebindAllPostItems() {
        mAdapter.notifyItemRangeChanged(0, mAdapter.getSize());
        updateShareOptionVisibility();
        updateBottomActionBarVisibility();
    }

    @Override
    public void onPostNotExists(String siteId, String postId) {
        if (this.siteId.equals(siteId)) {
            int postPositionInPostList = DiscussionsUtils.getPostPositionInPostList(mAdapter.getItems(), postId);
            if (postPositionInPostList == 0) {
                closeFragmentWhenThreadNotExists();
            } else if (postPositionInPostList > 0) {
                mAdapter.removeItem(postPositionInPostList);
            }
        }
    }

    @Override
    public void onThreadNotExists(String siteId, String threadId) {
        if (this.siteId.equals(siteId) && this.threadId.equals(threadId)) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            mAdapter.clearItems();
            showView(VIEW_THREAD_NOT_EXISTS);
        }
    }

    private void closeFragmentWhenThreadNotExists() {
        getActivity().onBackPressed();
    }

    @Override
    public void onUserProfileClicked(String userId, String username, String avatarUrl, @Nullable PostCreator.Badge badge) {
        DiscussionActionManager.get().getActionHandler()
                .onUserProfileClicked(getContext(), userId, username, avatarUrl, discussionDomain, siteId, badge);
    }

    @Override
    public boolean onUpVoteClicked(Post post, boolean isUpVoted, int postPosition) {
        boolean isThread = (postPosition == 0);
        return makeUpvoteAction(post, isUpVoted, isThread, isThread ? "individual post" : "reply",
                "label");
    }

    /**
     * Uses the post's own thread id rather than the fragment's field. This fragment is also passed
     * as the callback for login-state changes.
     */
    protected boolean makeUpvoteAction(Post post, boolean isUpVoted, boolean isThread, String source, String label) {
        UpVoteManager.UpVoteParameters upVoteParameters = new UpVoteManager.UpVoteParameters(siteId, post.getThreadId(),
                discussionDomain, post.getPostId(), isThread, isUpVoted, source, label);
        return UpVoteManager.get().onUpVoteClicked(getActivity(), this, upVoteParameters);
    }

    @Override
    public void onMoreClicked(String postId, int postPosition) {
        DiscussionsTrackerUtil.morePostActions(
                (postPosition == 0) ? "individual post" : "reply");
    }

    @Override
    public void onEditClicked(Post post, int postPosition) {
        Intent editIntent;
        if (postPosition == 0) {
            editIntent = DiscussionsReplyActivity.getEditThreadIntent(getContext(), (Thread) post, discussionDomain,
                    "individual post");
        } else {
            editIntent = DiscussionsReplyActivity
                    .getEditReplyIntent(getContext(), post, discussionDomain, "individual post");
        }
        startActivityForResult(editIntent, REQUEST_CODE_EDIT_POST);
    }

    @Override
    public void onReportClicked(Post post, ModerationType moderationType, int postPosition) {
        boolean isThread = (postPosition == 0);
        DiscussionsTrackerUtil.postReport("individual post",
                (isThread) ? "post" : "reply");
        onModerationClicked(post, moderationType, isThread);
    }

    @Override
    public void onApproveClicked(Post post, ModerationType moderationType, int postPosition) {
        boolean isThread = (postPosition == 0);
        DiscussionsTrackerUtil.postApprove("individual post",
                (isThread) ? "post" : "reply");
        onModerationClicked(post, moderationType, isThread);
    }

    @Override
    public void onDeleteClicked(Post post, ModerationType moderationType, int postPosition) {
        boolean isThread = (postPosition == 0);
        DiscussionsTrackerUtil.postModeration(isThread ? "individual post" : "reply",
                moderationType);
        onModerationClicked(post, moderationType, isThread);
    }

    @Override
    public void onLockClicked(Post post, ModerationType moderationType, int postPosition) {
        DiscussionsTrackerUtil.postModeration("individual post", moderationType);
        onModerationClicked(post, moderationType, true);
    }

    /**
     * The previous snackbar is dismissed first. The operation carries the site, thread, post and
     * creator ids together with the post's current moderation state. Both listener methods store
     * the new snackbar in the field so the next action can dismiss it.
     */
    private void onModerationClicked(Post post, ModerationType moderationType, boolean isThread) {
        PostListUtils.dismissSnackbar(snackbar);
        ModerationStateManager.get(getContext()).onModerationClicked(getActivity(),
                new ModerationStateManager.ModerationOperation(moderationType, siteId, isThread, threadId,
                        post.getPostId(), post.getCreator().getId()),
                ModerationStateManager.ModerationState.from(post),
                new ModerationStateManager.OnDisplaySnackbarListener() {
                    @Override
                    public void displaySnackbarWithAction(String message, String actionText,
                            View.OnClickListener actionListener) {
                        snackbar = PostListUtils.displayModerationSnackbar(coordinatorLayout, message, actionText,
                                actionListener);
                    }

                    @Override
                    public void displaySnackbar(String message) {
                        snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }
                });
    }

    @Override
    public void onImageClicked(ContentImage contentImage, String id, boolean isThread) {
        LightboxTrackerUtil.lightboxOpened("individual post",
                isThread ? "post" : "reply");
        startActivity(IntentUtils.getLightboxIntent(getContext(), discussionDomain, id, contentImage));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_REPLY && resultCode == ReplyFragment.ACTION_WRITE_SUCCESS) {
            justAddedReply = true;
            loadFirstData();
        } else if (requestCode == REQUEST_CODE_LOGIN_FOR_EDIT_POST && resultCode == Activity.RESULT_OK) {
            tryEditPost();
        } else if (requestCode == REQUEST_CODE_EDIT_POST && resultCode == ReplyFragment.ACTION_WRITE_SUCCESS) {
            EditPostResponse editPostResponse = (EditPostResponse) data.getSerializableExtra(ReplyFragment.RESULT_KEY_EDITED_POST_RESPONSE);
            int postPosition =
                    DiscussionsUtils.getPostPositionInPostList(mAdapter.getItems(), editPostResponse.getId());
            if (postPosition >= 0) {
                Post post = mAdapter.getItem(postPosition);

                // lastEditor stays null when the response has none. The image is converted the
                // same way for threads and replies.
                ContentImage contentImage = ContentImage.transformStatic(editPostResponse.getContentImages());
                PostCreator lastEditor = null;
                if (editPostResponse.getLastEditor() != null)
                    lastEditor = PostCreatorTransformation.transform(editPostResponse.getLastEditor());
                // A Thread keeps its title in ThreadContent, so editing it also updates the
                // activity title. Replies get a PostContent without a title.
                if (post instanceof Thread) {
                    Thread thread = ((Thread) post).withContentAndLastEditor(
                            new ThreadContent(editPostResponse.getTitle(), editPostResponse.getRawContent(),
                                    editPostResponse.getOpenGraph(), contentImage), lastEditor);
                    mAdapter.replaceItem(postPosition, thread);
                    threadTitle = editPostResponse.getTitle();
                    getActivity().setTitle(threadTitle);
                } else {
                    Post editedPost =
                            post.withContentAndLastEditor(new PostContent(editPostResponse.getRawContent(),
                                    editPostResponse.getOpenGraph(), contentImage), lastEditor);
                    mAdapter.replaceItem(postPosition, editedPost);
                }
                mAdapter.notifyItemChanged(postPosition);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onEmptyData() {
        swipeRefreshLayout.setRefreshing(false);
        showView(VIEW_RECYCLER);
    }

    @Override
    protected void onSuccess(boolean isRefreshing) {

        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        if (!TextUtils.isEmpty(postId) && !presentedUserPost) {
            presentedUserPost = true;
            int postPosition = DiscussionsUtils.getPostPositionInPostList(mAdapter.getItems(), postId);
            mRecyclerView.scrollToPosition(postPosition);
        }

        Bundle args = getArguments();
        if (args.getBoolean(KEY_EDIT)) {
            // The flag is cleared before the attempt, so a login round-trip or reload does not
            // start the edit twice. The login result retries it explicitly.
            args.putBoolean(KEY_EDIT, false);
            tryEditPost();
        }

        if (args.getBoolean(KEY_REPLY)) {
            String source = args.getBoolean(KEY_FROM_PUSH) ? "push" : "button";
            onReplyButtonClicked(threadId, source);
            args.putBoolean(KEY_REPLY, false);
            args.putBoolean(KEY_FROM_PUSH, false);
        }

        if (getArguments().getBoolean(KEY_UPVOTE)) {
            getArguments().putBoolean(KEY_UPVOTE, false);
            tryUpvotePost(args.getBoolean(KEY_FROM_PUSH) ? "push" : "label");
            args.putBoolean(KEY_FROM_PUSH, false);
        }
    }

    @Override
    protected void onError(Exception e) {
        if (e instanceof ThreadNotFoundException) {
            PostStateChangedNotifier.get().notifyOnThreadNotExists(siteId, threadId);
        } else if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        } else if (mAdapter.getItemCount() == 0) {
            if (!NetworkUtils.isNetworkConnected(getActivity())) {
                showAnimatorChild(VIEW_NO_CONNECTION);
            } else {
                showAnimatorChild(VIEW_ERROR);
            }
        }
    }

    /**
     * Passes the recycler's index along with the requested index and the host callback to the
     * shared helper.
     */
    private void showView(int viewId) {
        CoordinatorLayoutUtils.displayViewAnimatorChild(mViewAnimator, (AppBarLayoutCallback) getActivity(),
                VIEW_RECYCLER, viewId);
    }

    /**
     * Targets postId when it is set and position 0, the thread, otherwise. It edits only when the
     * logged-in user created the post and the post's permissions allow editing. A logged-out user
     * is sent to login, and the result retries this method. A post missing from the list is
     * skipped.
     */
    private void tryEditPost() {
        int postPosition = (postId != null) ? DiscussionsUtils.getPostPositionInPostList(mAdapter.getItems(), postId) : 0;
        if (postPosition >= 0) {
            Post post = mAdapter.getItem(postPosition);
            WikiaAccountManager wikiaAccountManager = WikiaAccountManager.get(getContext());
            if (wikiaAccountManager.isLoggedIn()) {
                if (wikiaAccountManager.getAccountForLoggedUser().getUserId().equals(post.getCreator().getId())) {
                    if (post.getPermissions().canEdit()) {
                        onEditClicked(post, postPosition);
                    }
                }
            } else {
                startActivityForResult(WikiaLoginIntent.getLoginIntent(getActivity()), REQUEST_CODE_LOGIN_FOR_EDIT_POST);
            }
        }
    }

    /**
     * Only adds an upvote. A post that is already upvoted is left as it is, so a repeated request
     * never removes a vote.
     */
    private void tryUpvotePost(String source) {
        int postPosition = (postId != null) ? DiscussionsUtils.getPostPositionInPostList(mAdapter.getItems(), postId) : 0;
        if (postPosition >= 0) {
            Post post = mAdapter.getItem(postPosition);
            boolean isUpVoted = UpVoteManager.get().getUpVotesState(post).isUpVoted();
            if (!isUpVoted) {
                boolean isThread = (postPosition == 0);
                makeUpvoteAction(post, true, isThread, isThread ? "individual post" : "reply", source);
            }
        }
    }

    @Override
    protected Callable<PostListResult> getLoadItemsCallable() {
        return new LoadItemsCallable();
    }

    /**
     * Hands the base class the reversed post list and the previous link for paging, and keeps the
     * thread for handleSuccessfulResponse.
     */
    public static class PostListResult extends BaseLoadMoreWithPreviousPageFragment.LoadMoreWithPreviousPageResult<Post> {
        private final Thread thread;

        public PostListResult(PostListResponse response) {
            super(response.getReversedPostList(), response.getPreviousLink());
            this.thread = response.getThread();
        }

        public Thread getThread() {
            return thread;
        }
    }

    /**
     * An empty previousPage marks a first-page load, which resets both links and picks a permalink
     * or thread request. Later calls follow the previousPage link. Any non-200 status becomes
     * ThreadNotFoundException, which onError turns into the thread-missing broadcast.
     */
    private class LoadItemsCallable implements Callable<PostListResult> {

        @Override
        public PostListResult call() throws ParseResponseException, ThreadNotFoundException, IOException {
            final boolean isFirstPage = TextUtils.isEmpty(previousPage);
            final PostListRequest postListRequest;
            if (isFirstPage) {
                nextPage = null;
                previousPage = null;
                // postId wins over threadId when both are set, so the page holding the post is
                // loaded; after a new reply the newest page is loaded to show it.
                if (!TextUtils.isEmpty(postId) && !justAddedReply) {
                    postListRequest = new PermalinkRequest(siteId, postId);
                } else if (!TextUtils.isEmpty(threadId)) {
                    postListRequest = new PostListRequest(siteId, threadId);
                } else {
                    throw new IllegalStateException("Individual thread intent should contain threadId or postId");
                }
            } else {
                postListRequest = new PostListRequest(previousPage);
            }

            // Every first or previous page is limited to LIMIT items, and non-viewable posts are
            // requested as well.
            PostListResponse postListResponse = postListRequest.limit(LIMIT).viewableOnly(false).call();

            if (postListResponse.getStatusCode() != HttpURLConnection.HTTP_OK) {
                throw new ThreadNotFoundException(String.format("Thread with id %s not found", threadId));
            }

            // Only a first page sets nextPage, so following previous links never moves the
            // older-replies position.
            if (isFirstPage) {
                nextPage = postListResponse.getNextLink();
            }
            return new PostListResult(postListResponse);
        }
    }

    /**
     * Gradually removes the extra toolbar-height padding added after a new reply. scrolledY
     * subtracts each dy, so scrolling back toward earlier content raises it. With a toolbar height
     * of 56 and a scroll of 20 px back, scrolledY is 20 and the padding is 36 plus the bar height.
     * Past 56 the extra is 0 and the listener removes itself, leaving exactly the bar height.
     * Scrolling the other way keeps the full toolbar padding.
     */
    public class RestoreDefaultRecyclerViewPadding extends RecyclerView.OnScrollListener {
        private final int bottomBarHeight;
        private final int toolbarHeight;
        private int scrolledY = 0;

        public RestoreDefaultRecyclerViewPadding(int bottomBarHeight, int toolbarHeight) {
            this.bottomBarHeight = bottomBarHeight;
            this.toolbarHeight = toolbarHeight;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            scrolledY -= dy;
            int extraPadding = Math.max(toolbarHeight - Math.max(scrolledY, 0), 0);
            mRecyclerView.setPadding(0, 0, 0, extraPadding + bottomBarHeight);
            if (scrolledY > toolbarHeight){
                mRecyclerView.removeOnScrollListener(this);
            }
        }
    }
}
