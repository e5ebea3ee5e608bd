/*
 * Shows one site's discussion threads in a paged list, filtered by the categories chosen in
 * CategoryManager, and reacts to edits, upvotes, moderation and login changes. Each change to the
 * selected category ids resets paging and starts a load or refresh through the load-more base
 * class. That load uses LoadItemsCallable, whose result carries the category ids it asked for so
 * that isNewestRequest can drop answers to an older selection. The base class callbacks onSuccess,
 * onEmptyData, onError and onNoConnection pick which ViewAnimator child is shown through showView.
 * Listeners and receivers added in onViewCreated are removed in onDestroyView, and those added in
 * onResume are removed in onPause.
 */
package com.cydanix.discussions.ui;

import android.accounts.Account;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.cydanix.api.exception.ParseResponseException;
import com.cydanix.api.model.discussion.Category;
import com.cydanix.api.model.discussion.ContentImage;
import com.cydanix.api.model.discussion.Post;
import com.cydanix.api.model.discussion.PostCreator;
import com.cydanix.api.model.discussion.PostCreatorTransformation;
import com.cydanix.api.model.discussion.Thread;
import com.cydanix.api.model.discussion.ThreadContent;
import com.cydanix.api.request.discussion.ModerationType;
import com.cydanix.api.request.discussion.ThreadListRequest;
import com.cydanix.api.response.discussion.EditPostResponse;
import com.cydanix.api.response.discussion.ThreadListResponse;
import com.cydanix.api.rx.RxFunctions;
import com.cydanix.api.util.Preconditions;
import com.cydanix.commons.ads.AdsProvider;
import com.cydanix.commons.ads.AdsProviderFactory;
import com.cydanix.commons.listeners.AppBarLayoutCallback;
import com.cydanix.commons.listeners.BottomBarLayoutCallback;
import com.cydanix.commons.recycler.loadmore.BaseLoadMoreWithNextPageFragment;
import com.cydanix.commons.ui.TabbedPagerFragment;
import com.cydanix.commons.ui.lightbox.LightboxTrackerUtil;
import com.cydanix.commons.ui.listener.OnResetUiStateListener;
import com.cydanix.commons.utils.CoordinatorLayoutUtils;
import com.cydanix.commons.utils.NetworkUtils;
import com.cydanix.commons.utils.StyleUtils;
import com.cydanix.commons.view.ListSpacingItemDecoration;
import com.cydanix.commons.view.MaxWidthItemDecoration;
import com.cydanix.discussions.R;
import com.cydanix.discussions.action.DiscussionActionManager;
import com.cydanix.discussions.adapter.ThreadListAdapter;
import com.cydanix.discussions.adapter.ThreadListEmptyViewHolder;
import com.cydanix.discussions.adapter.ThreadViewHolder;
import com.cydanix.discussions.helper.DiscussionsIntentHelper;
import com.cydanix.discussions.helper.ModerationStateManager;
import com.cydanix.discussions.helper.PostStateChangedNotifier;
import com.cydanix.discussions.helper.ThreadsStateManager;
import com.cydanix.discussions.helper.UpVoteManager;
import com.cydanix.discussions.java.categories.CategoryManager;
import com.cydanix.discussions.receiver.EditPostBroadcastReceiver;
import com.cydanix.discussions.tracker.DiscussionsTrackerUtil;
import com.cydanix.discussions.utils.DiscussionsUtils;
import com.cydanix.discussions.utils.IntentUtils;
import com.cydanix.discussions.utils.PostListUtils;
import com.cydanix.login.WikiaAccountManager;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The third type argument is the result type that carries category ids, so every page result can
 * be checked against the current selection.
 */
public class ThreadListFragment
		extends BaseLoadMoreWithNextPageFragment<Thread, ThreadListAdapter, ThreadListFragment.LoadMoreWithNextPageAndCategoryIdsResult<Thread>>
		implements SwipeRefreshLayout.OnRefreshListener, TabbedPagerFragment.FragmentInTabbedPagerCallback, OnResetUiStateListener,
		ThreadViewHolder.OnThreadClickedListener, ThreadViewHolder.OnThreadOptionClickedListener, PostStateChangedNotifier.OnPostStateChangedListener, UpVoteManager.OnLoggedStatusChangedListener,
		WikiaAccountManager.OnAccountManagerCallback {
	/**
	 * Local broadcast action; while its receiver is registered, receiving it tells the adapter
	 * that the community guidelines were closed.
	 */
	public static final String ACTION_COMMUNITY_GUIDELINES_CLOSED = "community_discussion_guidelines_closed";

	private static final String KEY_SITE_ID = "siteId";
	private static final String KEY_SORT_TYPE = "sortType";
	private static final String KEY_DISCUSSION_DOMAIN = "discussionDomain";
	private static final String STATE_SELECTED_CATEGORIES_IDS = "selected_categories";

	/**
	 * Child indexes passed to the ViewAnimator through showView; isContentOrSpinner treats the
	 * progress and recycler indexes as content-like states.
	 */
	private static final int VIEW_PROGRESS = 0;
	private static final int VIEW_RECYCLER = 1;
	private static final int VIEW_ERROR = 2;
	private static final int VIEW_NO_CONNECTION = 3;

	private CoordinatorLayout coordinatorLayout;
	private Snackbar snackbar;
	private ViewAnimator viewAnimator;
	private SwipeRefreshLayout swipeRefreshLayout;

	private String siteId;
	private ThreadListRequest.SortType sortType;
	private ThreadListEmptyViewHolder.OnNewThreadClickListener onNewThreadClickListener;
	private String discussionDomain;
	/**
	 * Stays null until it is restored from saved state or set by the first emission of the
	 * category pipeline; getLoadItemsCallable passes it to each request.
	 */
	private Set<String> selectedCategoriesIds;
	private AdsProvider threadsAdsProvider;
	private Handler handler;
	private ThreadListBroadcastReceiver threadListBroadcastReceiver;
	/**
	 * Handles a finished post edit by finding the thread that shows the edited post, rebuilding it
	 * with the new title, content, open graph and images, and rebinding that row. The last editor
	 * becomes null when the response has none, and posts not in this list give a negative position
	 * and are ignored.
	 */
	private BroadcastReceiver postBroadcastReceiver = new EditPostBroadcastReceiver() {
		@Override
		protected void onEditedPostReceived(EditPostResponse response) {
			int position = mAdapter.getThreadPositionInViewByPostId(response.getId());
			if (position >= 0) {
				Thread thread = mAdapter.getItem(position).withContentAndLastEditor(new ThreadContent(response.getTitle(), response.getRawContent(),
								response.getOpenGraph(), ContentImage.transformStatic(response.getContentImages())),
						response.getLastEditor() != null ? PostCreatorTransformation.transform(response.getLastEditor()) : null);
				mAdapter.replaceItem(position, thread);
				mAdapter.notifyItemChanged(position);
			}
		}
	};

	public ThreadListFragment() {
	}

	/**
	 * The checks run before the fragment is built, so an empty site id or domain, or a null sort
	 * type, fails here instead of later in onCreate, which reads these arguments back.
	 */
	public static ThreadListFragment newInstance(@Nonnull String discussionDomain, @Nonnull String siteId, @Nonnull ThreadListRequest.SortType
			sortType) {
		ThreadListFragment fragment = new ThreadListFragment();
		Bundle arguments = new Bundle();
		arguments.putString(KEY_SITE_ID, Preconditions.checkNotEmpty(siteId));
		arguments.putString(KEY_DISCUSSION_DOMAIN, Preconditions.checkNotEmpty(discussionDomain));
		arguments.putSerializable(KEY_SORT_TYPE, com.google.common.base.Preconditions.checkNotNull(sortType));
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The parent fragment has to implement the new-thread listener, or this cast throws; the
		// listener is later given to the adapter in getAdapter.
		onNewThreadClickListener = (ThreadListEmptyViewHolder.OnNewThreadClickListener) getParentFragment();
		threadsAdsProvider = AdsProviderFactory.getThreadsAdsProvider(context);
		// Created on the thread that runs onAttach, so the runnable LoadItemsCallable posts runs
		// on that thread.
		handler = new Handler();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		siteId = arguments.getString(KEY_SITE_ID);
		sortType = (ThreadListRequest.SortType) arguments.getSerializable(KEY_SORT_TYPE);
		discussionDomain = arguments.getString(KEY_DISCUSSION_DOMAIN);
		// The fields are filled before super.onCreate runs, so any override the base class calls
		// from it already sees them.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The restored selection is what the category filter below compares with, so the same
		// selection seen again after recreation with items already loaded does not trigger a
		// reload.
		if (savedInstanceState != null) {
			selectedCategoriesIds = (Set<String>) savedInstanceState.getSerializable(STATE_SELECTED_CATEGORIES_IDS);
		}

		// Adds spacing between items and a width cap on the list.
		int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.thread_list_item_divider);
		mRecyclerView.addItemDecoration(new ListSpacingItemDecoration(dimensionPixelSize));
		int discussionsMaxWidth = getResources().getDimensionPixelSize(R.dimen.discussions_max_width);
		mRecyclerView.addItemDecoration(new MaxWidthItemDecoration(discussionsMaxWidth));

		// The hosting activity has to implement AppBarLayoutCallback; showView casts it again.
		coordinatorLayout = (((AppBarLayoutCallback) getActivity()).getCoordinatorLayout());
		viewAnimator = (ViewAnimator) view.findViewById(R.id.view_animator_community);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.discussion_refresh_spinner_color);
		swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.discussion_refresh_spinner_background);

		ImageView imageView = (ImageView) view.findViewById(R.id.warning_image);
		StyleUtils.setColorMask(getActivity(), imageView.getDrawable(), android.R.color.darker_gray);
		// Tapping the error or no-network view retries through loadData.
		view.findViewById(R.id.error_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ThreadListFragment.this.loadData();
			}
		});
		view.findViewById(R.id.no_network).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ThreadListFragment.this.loadData();
			}
		});

		// Maps each category selection to a set of ids and lets it through only when the list is
		// empty or the set differs from selectedCategoriesIds. For example, with {a, b} stored and
		// ten threads loaded, an emission of {a, b} is dropped, while {a} clears paging, stores
		// {a} and refreshes. The subscription is bound to the lifecycle, so it stops with this
		// fragment.
		RxFunctions.debounceAfterFirstItem(CategoryManager.getInstance().selectedCategoriesObservable(siteId))
				.map(new Func1<Set<Category>, Set<String>>() {
					@Override
					public Set<String> call(Set<Category> categories) {
						Set<String> categorySet = new HashSet<>();
						for (Category category : categories) {
							categorySet.add(category.getId());
						}
						return categorySet;
					}
				})
				.filter(new Func1<Set<String>, Boolean>() {
					@Override
					public Boolean call(Set<String> selectedCategories) {
						return mAdapter.isEmpty() || !selectedCategories.equals(selectedCategoriesIds);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.compose(this.<Set<String>>bindToLifecycle())
				.subscribe(new Action1<Set<String>>() {
					@Override
					public void call(Set<String> selectedCategories) {
						// Clearing the next-page link makes LoadItemsCallable request page 0 for
						// the new selection.
						mNextPage = null;
						selectedCategoriesIds = selectedCategories;
						if (mAdapter.isEmpty()) {
							loadItems();
						} else {
							refreshItems();
						}
					}
				});

		// These three registrations are undone in onDestroyView.
		UpVoteManager.get().registerOnLoggedStatusChangedListeners(getActivity(), this);
		PostStateChangedNotifier.get().registerOnPostStateChangedListener(this);

		LocalBroadcastManager.getInstance(getContext())
				.registerReceiver(postBroadcastReceiver, new IntentFilter(EditPostBroadcastReceiver.ACTION_EDIT_POST_COMPLETED));

		// Skip the loading indicator when threads are already loaded.
		if (mAdapter.getItemCount() > 0) {
			showContent();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The stored set comes from the HashSet built in the category mapping, which is what makes
		// the Serializable cast hold.
		outState.putSerializable(STATE_SELECTED_CATEGORIES_IDS, (Serializable) selectedCategoriesIds);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected boolean isNewestRequest(LoadMoreWithNextPageAndCategoryIdsResult<Thread> loadItemsResult) {
		Collection<String> resultCategoriesIds = loadItemsResult.getCategoryIds();

		if (selectedCategoriesIds.size() == resultCategoriesIds.size()) {
			for (String requestCategoryId : selectedCategoriesIds) {
				if (!resultCategoriesIds.contains(requestCategoryId)) {
					return false;
				}
			}

			return true;
		}

		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Login may have changed while paused, so upvote state is checked again before the adapter
		// learns the current login state.
		UpVoteManager.get().updateUpVotesIfLoginStateChanged(getActivity());

		WikiaAccountManager accountManager = WikiaAccountManager.get(getActivity());
		accountManager.addAccountManagerCallback(this);
		mAdapter.setLoggedIn(accountManager.isLoggedIn());

		// The guidelines receiver exists only while the guidelines are to be shown; onPause
		// unregisters it and nulls it, so each registration is matched by one removal.
		if(DiscussionsUtils.isShowCommunityGuidelines(getContext())) {
			threadListBroadcastReceiver = new ThreadListBroadcastReceiver();
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(threadListBroadcastReceiver,
					new IntentFilter(ACTION_COMMUNITY_GUIDELINES_CLOSED));
		}
	}

	@Override
	public void onPause() {
		WikiaAccountManager.get(getActivity()).removeAccountManagerCallback(this);
		if(threadListBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(threadListBroadcastReceiver);
			threadListBroadcastReceiver = null;
		}

		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Drops the edit receiver and the upvote and post-state listeners registered in
		// onViewCreated.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(postBroadcastReceiver);
		UpVoteManager.get().unregisterOnLoggedStatusChangedListeners(this);
		PostStateChangedNotifier.get().unregisterOnPostStateChangedListener(this);

		// Removes runnables posted by LoadItemsCallable that have not run yet, so none reaches
		// ThreadsStateManager after the view is gone.
		handler.removeCallbacksAndMessages(null);

		super.onDestroyView();
		// View references are cleared after super so nothing holds the old view hierarchy;
		// isDisplayingContentOrSpinner returns false while viewAnimator is null.
		coordinatorLayout = null;
		snackbar = null;
		viewAnimator = null;
		swipeRefreshLayout = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Native ads are released here rather than in onDestroyView because the adapter is used
		// across view recreation.
		mAdapter.unregisterNativeAds();
	}

	/**
	 * Used by the retry taps. Threads already present are just shown again. An empty list starts a
	 * load with the spinner when online, or shows the no-connection view when offline.
	 */
	private void loadData() {
		if (mAdapter.getItemCount() > 0) {
			showContent();
		} else {
			if(NetworkUtils.isNetworkConnected(getActivity())) {
				showProgress();
				loadItems();
			} else {
				showNoConnectionError();
			}
		}
	}

	/**
	 * Unlike loadData, this empties the adapter and paging first, so the whole list is fetched
	 * again; a login status change calls it to refresh upvote state.
	 */
	public void reloadData() {
		mAdapter.clearItems();
		mNextPage = null;
		if(NetworkUtils.isNetworkConnected(getActivity())) {
			showProgress();
			refreshItems();
		} else {
			showNoConnectionError();
		}
	}

	@Override
	public void onRefresh() {
		DiscussionsTrackerUtil.pullToRefresh(sortType.getTrackerContext());
		mNextPage = null;
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			refreshItems();
		} else {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	protected Callable<LoadMoreWithNextPageAndCategoryIdsResult<Thread>> getLoadItemsCallable() {
		return new LoadItemsCallable(selectedCategoriesIds);
	}

	@Override
	protected void onEmptyData() {
		showContent();
		swipeRefreshLayout.setRefreshing(false);
	}

	@Override
	protected void onSuccess(boolean addToExisting) {
		showContent();
		swipeRefreshLayout.setRefreshing(false);
		if (addToExisting) {
			ObjectAnimator fadeOut = ObjectAnimator.ofFloat(mRecyclerView, "alpha", 1f, 0f).setDuration(50);
			ObjectAnimator fadeIn = ObjectAnimator.ofFloat(mRecyclerView, "alpha", 0f, 1f).setDuration(400);
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playSequentially(fadeOut,fadeIn);
			animatorSet.start();
		}
	}

	@Override
	protected void onError(Exception e) {
		if (swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		} else {
			if (mAdapter.getItemCount() == 0) {
				if(!NetworkUtils.isNetworkConnected(getActivity())) {
					showView(VIEW_NO_CONNECTION);
				} else {
					showView(VIEW_ERROR);
				}
			} else {
				if (getUserVisibleHint()) {
					Toast.makeText(getContext(), R.string.loading_error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onNoConnection() {
		if (mAdapter.getItemCount() == 0) {
			showNoConnectionError();
		} else {
			Toast.makeText(getContext(), R.string.connection_offline, Toast.LENGTH_SHORT).show();
		}
	}

	private void showNoConnectionError() {
		showView(VIEW_NO_CONNECTION);
	}

	private void showProgress() {
		showView(VIEW_PROGRESS);
	}

	private void showContent() {
		showView(VIEW_RECYCLER);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_thread_list;
	}

	@Override
	protected int getRecyclerViewId() {
		return R.id.thread_list_recycler_view;
	}

	@Override
	protected ThreadListAdapter getAdapter() {
		boolean userLoggedIn = WikiaAccountManager.get(getActivity()).isLoggedIn();
		return new ThreadListAdapter(getActivity(), this, this, onNewThreadClickListener, discussionDomain, userLoggedIn);
	}

	@Override
	protected void onItemClick(View v, int position) {
	}

	/**
	 * Also tells the coordinator helper whether the chosen child is content or spinner and whether
	 * this fragment is visible to the user.
	 */
	private void showView(int viewChild) {
		CoordinatorLayoutUtils.displayViewAnimatorChild(viewAnimator, ((AppBarLayoutCallback) getActivity()), viewChild,
				isContentOrSpinner(viewChild), getUserVisibleHint());
		if (viewChild == VIEW_RECYCLER) {
			// This applies only when the recycler child is shown.
			if (mAdapter.hasOnlyEmptyThreadItem()) {
				// keep the bottom bar visible while only the empty thread item is shown.
				((BottomBarLayoutCallback) getActivity()).showBottomBarLayout();
			}
		}
	}

	@Override
	public boolean isDisplayingContentOrSpinner() {
		// Reads the child actually displayed, not the last one requested.
		return viewAnimator != null && isContentOrSpinner(viewAnimator.getDisplayedChild());
	}

	private boolean isContentOrSpinner(int displayedChild) {
		return (displayedChild == VIEW_RECYCLER || displayedChild == VIEW_PROGRESS);
	}

	@Override
	public void onResetUi() {
		if (mAdapter.getItemCount() > 0) {
			mRecyclerView.smoothScrollToPosition(0);
		}
	}

	@Override
	public void onThreadItemClicked(Thread threadItem) {
		DiscussionsTrackerUtil.postCardTapped("post list");
		// Opening a thread goes through the shared action handler with this list's domain and site
		// id.
		DiscussionActionManager.get().getActionHandler().onPostItemClicked(getContext(), discussionDomain, siteId, threadItem.getThreadId(),
				threadItem.getContent().getTitle());
	}

	@Override
	public void onReplyButtonClicked(String threadId, String source) {
		// The source passed in is ignored and "post list" is sent instead.
		DiscussionActionManager.get().getActionHandler().onReplyButtonClicked(getContext(), discussionDomain, siteId, threadId,
				"post list");
	}

	@Override
	public void onUserProfileClicked(String userId, String userName, String avatarUrl, @Nullable PostCreator.Badge badge) {
		DiscussionActionManager.get().getActionHandler().onUserProfileClicked(getContext(), userId, userName, avatarUrl, discussionDomain, siteId,
				badge);
	}

	@Override
	public void onPostItemClicked(Post post) {
		//Currently not used here
	}

	@Override
	public void onThreadShared(String threadId) {
		Intent intent = DiscussionsIntentHelper.getThreadShareIntent(getString(R.string.post_share_text), discussionDomain, threadId);
		getActivity().startActivity(intent);
	}

	/**
	 * The upvote manager's return value is passed straight back to the view holder.
	 */
	@Override
	public boolean onUpVoteClicked(Post post, boolean isUpVoted, int position) {
		UpVoteManager.UpVoteParameters parameters = new UpVoteManager.UpVoteParameters(siteId, post.getThreadId(), discussionDomain, post.getPostId(),
				true, isUpVoted, "post list", "label");
		return UpVoteManager.get().onUpVoteClicked(getActivity(), this, parameters);
	}

	@Override
	public void refreshAllUpVotesAfterLoggedStatusChanged() {
		reloadData();
	}

	@Override
	public void onRebindAllPostItems() {
		// Rebinds every row so upvote or post state changed elsewhere is redrawn.
		mAdapter.notifyItemRangeChanged(0, mAdapter.getSize());
	}

	@Override
	public void onRebindOnePostItem(String postId) {
		// Uses the view position lookup by post id, as the edit receiver does; a negative result
		// means the post is not in this list.
		int position = mAdapter.getThreadPositionInViewByPostId(postId);
		if(position >= 0) {
			mAdapter.notifyItemChanged(position);
		}
	}

	@Override
	public void onPostNotExists(String wikiId, String postId) {
		//only whole threads are removed from this list
	}

	@Override
	public void onThreadNotExists(String wikiId, String threadId) {
		// Removals for other sites are ignored, and only a thread found in the adapter is removed.
		if(siteId.equals(wikiId)) {
			int position = mAdapter.getThreadPositionInAdapterByThreadId(threadId);
			if(position >= 0) {
				mAdapter.removeItem(position);
			}
		}
	}

	@Override
	public void onMoreClicked(String threadId, int position) {
		DiscussionsTrackerUtil.morePostActions("post list");
	}

	@Override
	public void onEditClicked(Post post, int position) {
		// Only threads are shown in this list, so the post handed back by a row is cast to Thread
		// for the edit screen.
		Thread thread = (Thread) post;
		startActivity(DiscussionsReplyActivity.getEditThreadIntent(getContext(), thread, discussionDomain, "post list"));
	}

	@Override
	public void onReportClicked(Post post, ModerationType moderationType, int position) {
		DiscussionsTrackerUtil.postReport("post list", "post");
		onModerationClicked(post, moderationType);
	}

	@Override
	public void onApproveClicked(Post post, ModerationType moderationType, int position) {
		DiscussionsTrackerUtil.postApprove("post list", "post");
		onModerationClicked(post, moderationType);
	}

	@Override
	public void onDeleteClicked(Post post, ModerationType moderationType, int position) {
		DiscussionsTrackerUtil.postModeration("post list", moderationType);
		onModerationClicked(post, moderationType);
	}

	@Override
	public void onLockClicked(Post post, ModerationType moderationType, int position) {
		DiscussionsTrackerUtil.postModeration("post list", moderationType);
		onModerationClicked(post, moderationType);
	}

	/**
	 * Dismisses any earlier moderation snackbar, resolves the row's thread from the post id, and
	 * sends its current moderation state and the requested operation to ModerationStateManager.
	 * Snackbars the manager asks for are kept in the snackbar field, so the next moderation action
	 * can dismiss them.
	 */
	private void onModerationClicked(final Post post, final ModerationType moderationType) {
		PostListUtils.dismissSnackbar(snackbar);
		int threadPosition = mAdapter.getThreadPositionInAdapterByPostId(post.getPostId());
		Thread thread = mAdapter.getItem(threadPosition);

		ModerationStateManager.ModerationOperation moderationOperation = new ModerationStateManager.ModerationOperation(moderationType, siteId, true, thread.getThreadId(),
				thread.getPostId(), thread.getCreator().getId());
		ModerationStateManager.ModerationState currentModerationState = ModerationStateManager.ModerationState.from(thread);
		ModerationStateManager.get(getContext()).onModerationClicked(getActivity(), moderationOperation, currentModerationState, new ModerationStateManager
				.OnDisplaySnackbarListener() {

			@Override
			public void displaySnackbarWithAction(String text, String actionText, View.OnClickListener actionClickListener) {
				snackbar = PostListUtils.displayModerationSnackbar(coordinatorLayout, text, actionText, actionClickListener);
			}

			@Override
			public void displaySnackbar(String text) {
				snackbar = Snackbar.make(coordinatorLayout, text, Snackbar.LENGTH_SHORT);
				snackbar.show();
			}
		});
	}

	@Override
	public void onImageClicked(ContentImage contentImage, String uniqueId, boolean isSinglePost) {
		LightboxTrackerUtil.lightboxOpened("post list", isSinglePost ? "post" :
				"reply");
		startActivity(IntentUtils.getLightboxIntent(getContext(), discussionDomain, uniqueId, contentImage));
	}

	@Override
	public void onAccountRemoved(Account account, boolean isSuccess) {
		WikiaAccountManager accountManager = WikiaAccountManager.get(getContext());
		mAdapter.setLoggedIn(accountManager.isLoggedIn());
	}

	@Override
	public void onAccountCreated() {
		WikiaAccountManager accountManager = WikiaAccountManager.get(getContext());
		mAdapter.setLoggedIn(accountManager.isLoggedIn());
	}

	/**
	 * A page result that also records which category ids the request was made for.
	 */
	protected static class LoadMoreWithNextPageAndCategoryIdsResult<T> extends LoadMoreWithNextPageResult<T> {
		private final Collection<String> categoryIds;

		public LoadMoreWithNextPageAndCategoryIdsResult(List<T> data, String nextPage, Collection<String> categoryIds) {
			super(data, nextPage);
			this.categoryIds = categoryIds;
		}

		public Collection<String> getCategoryIds() {
			return categoryIds;
		}
	}

	/**
	 * Keeps the category ids it was created with, so its result reports the selection that was
	 * requested even if selectedCategoriesIds changes while the request is running.
	 */
	private class LoadItemsCallable implements Callable<LoadMoreWithNextPageAndCategoryIdsResult<Thread>> {
		private final Collection<String> categoryIds;

		public LoadItemsCallable(Collection<String> categoryIds) {
			this.categoryIds = categoryIds;
		}

		@Override
		public LoadMoreWithNextPageAndCategoryIdsResult<Thread> call() throws ParseResponseException, IOException {
			// A null or empty next-page link means the first page is requested; the flag is also
			// passed to ThreadsStateManager.
			final boolean loadFirstPosts = TextUtils.isEmpty(mNextPage);

			ThreadListResponse response;

			if (loadFirstPosts) {
				// The first page asks for 20 threads in descending order of the fragment's sort
				// type, starting at page 0.
				response = ThreadListRequest.create(siteId, categoryIds)
						.sortType(sortType)
						.sortDirection(ThreadListRequest.SortDirection.DESCENDING)
						.responseGroup(ThreadListRequest.ResponseGroup.SMALL)
						.limit(20)
						.viewableOnly(false)
						.page(0)
						.call();

				// Only the first page waits for the threads ads provider before returning.
				ThreadListFragment.this.threadsAdsProvider.waitForAdsToLoad();
			} else {
				DiscussionsTrackerUtil.postMore();
				// Later pages follow the link from the previous response instead of rebuilding the
				// query.
				response = ThreadListRequest.createForNextPage(mNextPage)
						.viewableOnly(false)
						.call();
			}

			if (response.isSuccess()) {
				final ThreadListResponse finalResponse = response;
				// ThreadsStateManager is notified on the handler's thread, and only when the
				// fragment is still added at the time the runnable runs.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isAdded()) {
							ThreadsStateManager.get().onThreadListLoaded(ThreadListFragment.this, finalResponse, loadFirstPosts);
						}
					}
				});
				return new LoadMoreWithNextPageAndCategoryIdsResult<>(
						response.getThreadList(),
						response.getNextLink(),
						categoryIds
				);
			} else {
				// A response that is not successful is reported as an IOException carrying its
				// status code.
				throw new IOException("Request finished with " + response.getStatusCode());
			}

		}
	}

	/**
	 * Registered only from onResume while the guidelines are to be shown.
	 */
	public final class ThreadListBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(ACTION_COMMUNITY_GUIDELINES_CLOSED.equals(action)) {
				mAdapter.notifyCommunityGuidelinesClosed();
			}
		}
	}

	public boolean isScrolledToBottom() {
		LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
		// True when the last adapter item is fully visible. With zero items, both sides equal -1,
		// because RecyclerView reports no position as -1, so it also returns true.
		return layoutManager.findLastCompletelyVisibleItemPosition() == mAdapter.getItemCount() - 1;
	}

}
