/*
 * Shows a pager of thread lists for one site and discussion domain, with one page per sort type,
 * plus a horizontal strip of category filters placed in a toolbar container that the host activity
 * owns. The activity must implement AppBarLayoutCallback. It supplies the container, the app bar
 * offset listener hooks and the floating action button. Category selection lives in the shared
 * CategoryManager, keyed by siteId, and that state drives the strip contents, the menu badge
 * counter and the menu item visibility. setTab and setCategoryIds may be called before the view
 * exists; their values are kept in fields and applied in onViewCreated.
 */
package com.cydanix.discussions.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.appunite.rx.android.adapter.UniversalAdapter;
import com.cydanix.api.request.discussion.ThreadListRequest;
import com.cydanix.api.request.discussion.ThreadListRequest.SortType;
import com.cydanix.api.util.Preconditions;
import com.cydanix.commons.listeners.AppBarLayoutCallback;
import com.cydanix.commons.listeners.BottomBarLayoutCallback;
import com.cydanix.commons.listeners.HasFloatingActionButton;
import com.cydanix.commons.ui.TabbedPagerFragment;
import com.cydanix.commons.utils.BaseAnimatorListener;
import com.cydanix.discussions.R;
import com.cydanix.discussions.adapter.ThreadListEmptyViewHolder;
import com.cydanix.discussions.adapter.ThreadPagerAdapter;
import com.cydanix.discussions.adapter.categories.CategoryItemsHolderManager;
import com.cydanix.discussions.java.categories.CategoryItem;
import com.cydanix.discussions.java.categories.CategoryManager;
import com.cydanix.discussions.tracker.DiscussionsTrackerUtil;
import com.cydanix.discussions.view.CategoryFilterMenuActionView;
import com.cydanix.discussions.view.CategoryListDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.annotation.Nonnull;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Also acts as the new-thread listener for the empty-list view, so that button and the floating
 * action button start the same flow.
 */
public class ThreadTabFragment extends TabbedPagerFragment<ThreadPagerAdapter>
        implements HasFloatingActionButton, ThreadListEmptyViewHolder.OnNewThreadClickListener {

    public static final String TAG = "ThreadTabFragment";

    /**
     * The first two keys belong to the fragment arguments; the last two belong to the saved
     * instance state.
     */
    private static final String KEY_DISCUSSION_DOMAIN = "discussionDomain";
    private static final String KEY_SITE_ID = "siteId";
    private static final String KEY_CATEGORY_VISIBLE = "key_category_filter_visible";
    private static final String KEY_CATEGORY_LAYOUT_MANAGER_STATE = "key_category_layout_manager_state";

    /**
     * Matched in onActivityResult to tell when a thread created from this screen has been saved.
     */
    private static final int REQUEST_NEW_THREAD = 1228;

    private String discussionDomain;
    private String siteId;
    private LinearLayoutManager categoryLayoutManager;
    private RecyclerView categoryRecyclerView;
    private CategoryFilterMenuActionView categoryFilterMenuActionView;
    private Subscription optionsMenuSubscription;
    private CategoryManager categoryManager;
    private AppBarLayoutCallback appBarLayoutCallback;
    /**
     * Tab requested through setTab. In onViewCreated it takes priority over the last saved page,
     * but only when there is no saved state.
     */
    private ThreadListRequest.SortType openSortType;
    /**
     * Categories requested through setCategoryIds. They are reapplied in onViewCreated on first
     * creation; null means leave the current selection alone.
     */
    private List<String> selectedCategoryIds;

    /**
     * Set when the strip is shown by code, so that collapsing the app bar does not hide it.
     * Cleared once the app bar is back at offset 0.
     */
    private boolean forceShowCategoryFilterView;

    private final AppBarLayout.OnOffsetChangedListener appBarLayoutOnOffsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        // Starts at MIN_VALUE so the first real offset is never taken for a repeat.
        private int lastVerticalOffset = Integer.MIN_VALUE;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

            // The listener can fire many times with the same offset; skipping repeats avoids
            // relayouts and bottom bar calls that change nothing.
            if (verticalOffset == lastVerticalOffset) {
                return;
            }

            lastVerticalOffset = verticalOffset;

            boolean isTopScrolled = verticalOffset == 0;
            if (isTopScrolled) {
                forceShowCategoryFilterView = false;
            }

            // The offset is 0 when fully expanded and negative while collapsing. With a scroll
            // range of 168 px, an offset of -168 means fully collapsed.
            final boolean appBarLayoutFullyCollapsed = appBarLayout.getTotalScrollRange() == -verticalOffset;

            if (appBarLayoutFullyCollapsed) {
                if (!forceShowCategoryFilterView) {
                    // Hiding leaves the container INVISIBLE with height 0, so toggleFilterView
                    // sees it as hidden and animates it up from 0.
                    hideCategoryFilterViewIfVisible();
                }
                // The bottom bar is hidden only when the app bar is collapsed and the current list
                // has also reached its end.
                hideBottomBarIfScrolledToBottom();
            } else {
                // When the app bar is partly expanded, the bottom bar comes back only at offset 0
                // (fully expanded).
                showBottomBar(isTopScrolled);
            }
        }
    };

    private void hideCategoryFilterViewIfVisible() {
        FrameLayout toolbarContainer = appBarLayoutCallback.getToolbarContainer();
        boolean isCategoryViewVisible = toolbarContainer.getVisibility() == View.VISIBLE;
        if (isCategoryViewVisible) {
            toolbarContainer.setVisibility(View.INVISIBLE);
            toolbarContainer.getLayoutParams().height = 0;
            toolbarContainer.requestLayout();
        }
    }

    private void hideBottomBarIfScrolledToBottom() {
        // Assumes every pager page is a ThreadListFragment; any other page type would throw
        // ClassCastException here.
        ThreadListFragment fragment = (ThreadListFragment) getFragment(viewPager.getCurrentItem());
        boolean isScrolledToBottom = fragment.isScrolledToBottom();
        // Activities that do not implement BottomBarLayoutCallback simply get no bottom bar
        // handling.
        if (isScrolledToBottom && getActivity() instanceof BottomBarLayoutCallback) {
            ((BottomBarLayoutCallback) getActivity()).hideBottomBarLayout();
        }
    }

    private void showBottomBar(boolean isTopScrolled) {
        if (isTopScrolled && getActivity() instanceof BottomBarLayoutCallback) {
            ((BottomBarLayoutCallback) getActivity()).showBottomBarLayout();
        }
    }

    public static ThreadTabFragment newInstance(@Nonnull String discussionDomain, @Nonnull String siteId) {

        final ThreadTabFragment discussionMainFragment = new ThreadTabFragment();

        setArguments(discussionDomain, siteId, discussionMainFragment);

        return discussionMainFragment;
    }

    /**
     * Static and protected so subclass factories can fill the same arguments. Each string goes
     * through Preconditions.checkNotEmpty before it is stored.
     */
    protected static void setArguments(@Nonnull final String discussionDomain,
            @Nonnull final String siteId,
            final ThreadTabFragment discussionMainFragment) {

        final Bundle args = new Bundle();
        args.putString(KEY_DISCUSSION_DOMAIN, Preconditions.checkNotEmpty(discussionDomain));
        args.putString(KEY_SITE_ID, Preconditions.checkNotEmpty(siteId));
        discussionMainFragment.setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // AppBarLayoutCallback. Every later use of the callback depends on this.
        appBarLayoutCallback = (AppBarLayoutCallback) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        discussionDomain = args.getString(KEY_DISCUSSION_DOMAIN);
        siteId = args.getString(KEY_SITE_ID);
        // A shared instance, so selections made here are seen by anything else that reads the same
        // siteId.
        categoryManager = CategoryManager.getInstance();

        // Without this call, none of the options menu callbacks below would run.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        CategoryFilterMenuActionView.inflateCategoryFilterMenuAction(inflater, menu);
        MenuItem menuItem = menu.findItem(R.id.category_filter);
        // The filter item uses a custom action view; tapping it opens or closes the strip instead
        // of going through onOptionsItemSelected.
        categoryFilterMenuActionView = (CategoryFilterMenuActionView) menuItem.getActionView();
        categoryFilterMenuActionView.setOnCategoryFilterClickListener(new CategoryFilterMenuActionView.OnCategoryFilterClickListener() {
            @Override
            public void onCategoryFilterClicked() {
                toggleFilterView();
            }
        });

        // The counter subscription lives as long as the options menu and is released when the
        // menu is made again or in onDestroyOptionsMenu, not through the lifecycle binding.
        if (optionsMenuSubscription != null) {
            optionsMenuSubscription.unsubscribe();
        }
        // Each emitted count of selected categories updates the badge on the action view created
        // just above.
        optionsMenuSubscription = categoryManager.selectedCategoriesCountObservable(siteId)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer counterValue) {
                        categoryFilterMenuActionView.setCounterValue(counterValue);
                    }
                });
    }

    @Override
    public void onDestroyOptionsMenu() {
        // The field is cleared so the next onCreateOptionsMenu does not act on a finished
        // subscription.
        if (optionsMenuSubscription != null && !optionsMenuSubscription.isUnsubscribed()) {
            optionsMenuSubscription.unsubscribe();
            optionsMenuSubscription = null;
        }
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.category_filter);
        if (menuItem != null) {
            // Runs again whenever the visibility observable below invalidates the menu, so the
            // item follows CategoryManager.
            menuItem.setVisible(categoryManager.shouldDisplayCategories(siteId));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.thread_list_margin_between_pages));
        // The strip is built before any tab is chosen, so it already exists if setCategoryIds
        // below forces it open.
        initCategoryFilterView(savedInstanceState);

        // First creation chooses the tab in this order: a tab requested through setTab, then the
        // superclass's saved selected page, then TRENDING.
        if (savedInstanceState == null) {
            if (openSortType != null) {
                setTab(openSortType, true);
            } else if (hasSavedSelectedPage()) {
                openLastSelectedPage();
            } else {
                setTab(SortType.TRENDING, true);
            }

            // By now the fragment is added, so a non-null list here both updates the selection and
            // forces the strip open.
            setCategoryIds(selectedCategoryIds, siteId);
        } else {
            // After recreation only the last page is reopened; openSortType and
            // selectedCategoryIds are not applied again.
            openLastSelectedPage();
        }

        // Added once per view and removed in onDestroyView, so listeners do not pile up across
        // view recreations.
        appBarLayoutCallback.addAppBarLayoutOffsetListener(appBarLayoutOnOffsetChangedListener);
    }

    private void initCategoryFilterView(Bundle savedInstanceState) {

        final FrameLayout toolbarContainer = appBarLayoutCallback.getToolbarContainer();
        // On first creation the strip starts hidden; after recreation it follows the saved flag.
        boolean isCategoryViewVisible = false;
        if (savedInstanceState != null) {
            isCategoryViewVisible = savedInstanceState.getBoolean(KEY_CATEGORY_VISIBLE);
        }

        // The container outlives this fragment's view, so views left by an earlier view of this
        // fragment are cleared first.
        toolbarContainer.removeAllViews();

        initCategoryLayoutManager(savedInstanceState);
        categoryRecyclerView = new RecyclerView(getContext());
        categoryRecyclerView.setLayoutManager(categoryLayoutManager);
        final int firstLastMargin = getResources()
                .getDimensionPixelSize(R.dimen.category_pill_first_last_margin);
        categoryRecyclerView.addItemDecoration(new CategoryListDecoration(firstLastMargin));

        final UniversalAdapter adapter = new UniversalAdapter(Collections.singletonList(
                new CategoryItemsHolderManager(siteId)
        ));

        categoryRecyclerView.setAdapter(adapter);
        // The adapter is fed from the category list observable for this site, and bindToLifecycle
        // ends both subscriptions with the fragment.
        categoryManager.categoryListWithSelectionObservable(siteId)
                .map(new Func1<List<CategoryItem>, List<BaseAdapterItem>>() {
                    @Override
                    public List<BaseAdapterItem> call(List<CategoryItem> categoryItemList) {
                        // A List<CategoryItem> cannot be passed where a List<BaseAdapterItem> is
                        // expected, so the items are copied into a list of the wider type.
                        return new ArrayList<BaseAdapterItem>(categoryItemList);
                    }
                })
                .compose(this.<List<BaseAdapterItem>>bindToLifecycle())
                .subscribe(adapter);

        // Each visibility change invalidates the menu, which reruns onPrepareOptionsMenu to show
        // or hide the filter item.
        categoryManager.categoriesVisibilityObservable(siteId)
                .compose(this.<Boolean>bindToLifecycle())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // refresh category menu item visibility
                        getActivity().supportInvalidateOptionsMenu();
                    }
                });

        toolbarContainer.addView(categoryRecyclerView);
        // The first hide uses GONE and leaves the height unchanged, unlike the INVISIBLE plus
        // height 0 used by the other hide paths.
        toolbarContainer.setVisibility(isCategoryViewVisible ? View.VISIBLE : View.GONE);
    }

    private void initCategoryLayoutManager(Bundle savedInstanceState) {
        categoryLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        // Restores the strip's horizontal scroll position saved in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CATEGORY_LAYOUT_MANAGER_STATE)) {
            categoryLayoutManager.onRestoreInstanceState(savedInstanceState.getParcelable(KEY_CATEGORY_LAYOUT_MANAGER_STATE));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FrameLayout toolbarContainer = appBarLayoutCallback.getToolbarContainer();
        // The shared container is emptied and its height set to 0, so no stale strip stays in the
        // activity after this view is gone.
        toolbarContainer.removeAllViews();
        toolbarContainer.getLayoutParams().height = 0;

        appBarLayoutCallback.removeAppBarLayoutOffsetListener(appBarLayoutOnOffsetChangedListener);

        // Detaching the adapter and layout manager lets the activity-owned container drop its
        // references to this fragment's view objects.
        categoryRecyclerView.setAdapter(null);
        categoryRecyclerView.setLayoutManager(null);
        categoryRecyclerView = null;
    }

    @Override
    public boolean displayFloatingActionButton() {
        return true;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (categoryLayoutManager != null) {
            outState.putParcelable(KEY_CATEGORY_LAYOUT_MANAGER_STATE,
                    categoryLayoutManager.onSaveInstanceState());
        }

        FrameLayout toolbarContainer = appBarLayoutCallback.getToolbarContainer();
        // Saved as visible only while the fragment itself is visible; otherwise the strip comes
        // back hidden.
        outState.putBoolean(KEY_CATEGORY_VISIBLE, isVisible() && toolbarContainer.getVisibility() == View.VISIBLE);
    }

    private void toggleFilterView() {
        final FrameLayout categoryFilterViewContainer = appBarLayoutCallback.getToolbarContainer();

        // The current visibility decides the direction. The strip collapses from its present
        // height to 0 and becomes INVISIBLE when the animation ends.
        if (categoryFilterViewContainer.getVisibility() == View.VISIBLE) {
            ValueAnimator valueAnimator = getHeightAnimator(categoryFilterViewContainer, categoryFilterViewContainer.getHeight(), 0);
            valueAnimator.addListener(new BaseAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    categoryFilterViewContainer.setVisibility(View.INVISIBLE);
                }
            });
            valueAnimator.start();

            // toBlocking().first() waits on the calling thread until the count observable emits,
            // then reports that count to the tracker.
            Integer categoryCount = categoryManager.selectedCategoriesCountObservable(siteId).toBlocking().first();
            DiscussionsTrackerUtil.filterDrawerClosed(categoryCount);
        } else {
            // Expanding runs from 0 to the category_view_height dimension, and the view is made
            // VISIBLE at the start so the growth can be seen.
            ValueAnimator valueAnimator = getHeightAnimator(categoryFilterViewContainer,
                    0, getResources().getDimensionPixelSize(R.dimen.category_view_height));
            valueAnimator.addListener(new BaseAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    categoryFilterViewContainer.setVisibility(View.VISIBLE);
                }
            });
            valueAnimator.start();

            DiscussionsTrackerUtil.filterDrawerOpened();
        }
    }

    /**
     * Writes each animated int into the view's layout height and requests a layout. For example, 0
     * to 48 px grows the view step by step.
     */
    private ValueAnimator getHeightAnimator(final View view, int startHeight, int endHeight) {
        ValueAnimator result = ValueAnimator.ofInt(startHeight, endHeight);
        result.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                view.getLayoutParams().height = value;
                view.requestLayout();
            }
        });
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The button is shared with the activity, so it is set up again on every resume with this
        // screen's icon, position and click action.
        appBarLayoutCallback.initializeFloatingActionButton(R.drawable.ic_add,
                isFloatingActionButtonAboveBottomBar(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ThreadTabFragment.this.onNewThreadClick();
                    }
                });
    }

    /**
     * Subclasses override this to place the button above a bottom bar.
     */
    protected boolean isFloatingActionButtonAboveBottomBar() {
        return false;
    }

    @Override
    public void onNewThreadClick() {
        // The result comes back in onActivityResult under REQUEST_NEW_THREAD.
        startActivityForResult(
                DiscussionsReplyActivity.getCreateThreadIntent(
                        getActivity(),
                        siteId,
                        discussionDomain,
                        "post list"
                ),
                REQUEST_NEW_THREAD);
    }

    @Override
    protected ThreadPagerAdapter getPagerAdapter() {
        return new ThreadPagerAdapter(getChildFragmentManager(), getResources(), discussionDomain, siteId);
    }

    @Override
    protected void onPagerTabSelected(int tabPosition) {
        super.onPagerTabSelected(tabPosition);

        final SortType sortType = mAdapter.getSortType(tabPosition);

        // Only TRENDING and CREATION_DATE have pages; any other sort type reaching this switch
        // throws IllegalStateException.
        switch (sortType) {
            case TRENDING:
                DiscussionsTrackerUtil.trendingPostTapped();
                break;
            case CREATION_DATE:
                DiscussionsTrackerUtil.latestPostTapped();
                break;
            default:
                throw new IllegalStateException("Unknown page type");

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_thread_tab;
    }

    @Override
    protected int getViewPagerId() {
        return R.id.vp_thread_list;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // a new thread was created
        if (requestCode == REQUEST_NEW_THREAD &&
                resultCode == ReplyFragment.ACTION_WRITE_SUCCESS) {

            handleNewThreadAdded();
        }
    }

    public void setTab(@Nullable SortType sortType, final boolean smoothScroll) {
        this.openSortType = sortType;
        // Before the fragment is added or the adapter exists, the tab is only stored;
        // onViewCreated applies it later. A null value just clears the stored tab.
        if (this.openSortType != null && isAdded() && mAdapter != null) {
            final int position = mAdapter.getFragmentPosition(sortType);
            setCurrentPage(position, smoothScroll);
        }
    }

    public void setCategoryIds(@Nullable List<String> selectedCategoryIds, @NotNull String siteId) {
        this.selectedCategoryIds = selectedCategoryIds;

        if (selectedCategoryIds != null) {
            // Wrapping the list in a HashSet drops duplicate ids before the selection is pushed
            // into CategoryManager for the given siteId.
            CategoryManager.getInstance()
                    .changeSelectedCategoryIdsObserver(siteId)
                    .onNext(new HashSet<>(selectedCategoryIds));

            // When not yet added, the strip is forced open later, when onViewCreated calls this
            // method again.
            if (isAdded()) {
                forceShowCategoryFilterView();
            }
        }
    }

    private void forceShowCategoryFilterView() {
        // The app bar is expanded first so the strip, set to full height, is on screen. The flag
        // then keeps the offset listener from hiding it during the next collapse.
        appBarLayoutCallback.expandAppBarLayout();
        FrameLayout toolbarContainer = appBarLayoutCallback.getToolbarContainer();
        toolbarContainer.setVisibility(View.VISIBLE);
        toolbarContainer.getLayoutParams().height = getResources()
                .getDimensionPixelSize(R.dimen.category_view_height);
        toolbarContainer.requestLayout();
        forceShowCategoryFilterView = true;
    }

    private void handleNewThreadAdded() {
        // After a new thread is created, the latest tab is selected, reset and reloaded. The
        // trending tab is reloaded as well, since both lists may now include the thread.
        int latestPosition = mAdapter.getFragmentPosition(SortType.CREATION_DATE);
        setCurrentPage(latestPosition);
        ThreadListFragment f = (ThreadListFragment) getFragment(latestPosition);
        f.onResetUi();
        f.reloadData();

        ((ThreadListFragment) getFragment(mAdapter.getFragmentPosition(SortType.TRENDING)))
                .reloadData();
    }
}
