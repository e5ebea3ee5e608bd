/*
 * Builds the launcher screen from its layout, titles the toolbar with the wiki's name from
 * ConfigHelper, and switches between the Home and Discussions tabs from the bottom bar. Every tab
 * switch runs showTab, which builds the tab's fragment, resets the collapsing app bar's scroll
 * flags, hides the floating button and shows the bottom bar before it replaces the fragment
 * container. Fragments reach the containers, app bar and floating button through the
 * AppBarLayoutCallback and BottomBarLayoutCallback methods. A thread lists intent, at launch or
 * later through onNewIntent, selects Discussions, and that tab's fragment reads the sort type and
 * category ids from the activity's current intent.
 */
package com.cydanix.singlewikia;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydanix.api.model.config.WikiConfigurationResponse;
import com.cydanix.api.request.discussion.ThreadListRequest;
import com.cydanix.commons.listeners.AppBarLayoutCallback;
import com.cydanix.commons.listeners.BottomBarLayoutCallback;
import com.cydanix.commons.model.WikiData;
import com.cydanix.discussions.ui.ThreadTabFragment;
import com.cydanix.discussions.utils.IntentUtils;
import com.cydanix.library.ui.SearchMenuActivity;
import com.cydanix.singlewikia.module.ConfigHelper;
import com.cydanix.singlewikia.module.ModulesHelper;
import com.cydanix.singlewikia.ui.bottombar.BottomBarLabelProvider;
import com.cydanix.singlewikia.ui.homefeed.HomeFeedFragment;

import rx.Observer;

/**
 * The launcher screen: a bottom bar with the Home tab (the wiki's home feed) and the Discussions
 * tab, each shown in a coordinator layout whose collapsing app bar takes the tab's header.
 */
public class MainActivity extends SearchMenuActivity implements AppBarLayoutCallback, BottomBarLayoutCallback {

    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    /**
     * Holds the current tab's header, and addViewToCollapsingToolbarLayout keeps it to one child.
     */
    private FrameLayout collapsingToolbarContainer;
    private FrameLayout toolbarContainer;
    /**
     * Its laid-out height sets the floating button's margin when the button sits above the bottom
     * bar.
     */
    private ViewGroup bottomContainer;
    private FloatingActionButton floatingActionButton;
    private BottomNavigationView bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The views are found once here and the callback methods hand them to fragments, so they
        // stay null until onCreate runs.
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        collapsingToolbarContainer = (FrameLayout) findViewById(R.id.collapsing_toolbar_container);
        toolbarContainer = (FrameLayout) findViewById(R.id.toolbar_container);
        bottomContainer = (ViewGroup) findViewById(R.id.bottom_container);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.floating_action_button);
        bottomBar = (BottomNavigationView) findViewById(R.id.bottom_bar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is the wiki name from the app's resources, not from the fetched configuration.
        setTitle(new ConfigHelper(this).getWikiData().getName());

        bottomBar.getMenu().findItem(R.id.tab_home).setTitle(BottomBarLabelProvider.getTabHomeLabel(this));
        bottomBar.getMenu().findItem(R.id.tab_discussions).setTitle(BottomBarLabelProvider.getTabDiscussionLabel(this));
        // Every selection, whether tapped or made through setSelectedItemId, rebuilds the tab in
        // showTab, and returning true marks the item as selected.
        bottomBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                showTab(item.getItemId());
                return true;
            }
        });

        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // already shown, and the configuration is not fetched again.
        if (savedInstanceState == null) {
            refreshConfiguration();
            if (IntentUtils.ACTION_THREAD_LISTS.equals(getIntent().getAction())) {
                // Selecting the item runs the listener above, which builds the tab through showTab
                // and highlights it in the bar.
                bottomBar.setSelectedItemId(R.id.tab_discussions);
            } else {
                showTab(R.id.tab_home);
            }
        }
    }

    /**
     * Fetches the wiki's configuration (its discussions forums, ad settings) on every launch; the last kept one
     * stays in use when the server cannot be reached.
     */
    private void refreshConfiguration() {
        // The empty observer only starts the request. ConfigHelper saves the result in doOnNext,
        // and errors end here without effect. The result arrives later, so a Discussions tab built
        // before it shows the placeholder.
        new ConfigHelper(this).refreshConfiguration().subscribe(new Observer<WikiConfigurationResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(WikiConfigurationResponse response) {
            }
        });
    }

    @Override
    public WikiData getWikiData() {
        return new ConfigHelper(this).getWikiData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getThreadTabFragment, which reads getIntent(), sees
        // this intent's sort type and category ids.
        setIntent(intent);
        // Other actions leave the current tab as it is.
        if (IntentUtils.ACTION_THREAD_LISTS.equals(intent.getAction())) {
            bottomBar.setSelectedItemId(R.id.tab_discussions);
        }
    }

    private void showTab(int tabId) {
        Fragment fragment;
        if (tabId == R.id.tab_home) {
            // The home feed is keyed by the numeric wiki id from resources, passed as a string.
            String wikiId = String.valueOf(new ConfigHelper(this).getWikiData().getId());
            fragment = HomeFeedFragment.newInstance(wikiId);
        } else {
            // Any id other than tab_home builds the discussions tab.
            fragment = getThreadTabFragment();
        }
        // The thread lists have no header: their toolbar scrolls away, so that the app bar can collapse.
        ((AppBarLayout.LayoutParams) findViewById(R.id.collapsing_toolbar_layout).getLayoutParams()).setScrollFlags(
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | (tabId == R.id.tab_home
                        ? AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                        : AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS));
        // Hides the previous tab's button. A fragment that wants one calls
        // initializeFloatingActionButton, which shows it again.
        floatingActionButton.hide();
        // Expanding the app bar and showing the bottom bar keeps the new tab from inheriting a
        // collapsed app bar or a hidden bottom bar left by the previous tab.
        expandAppBarLayout();
        showBottomBarLayout();
        // A fresh fragment replaces the previous one on every switch, so a tab's state is not
        // kept. commit() runs the transaction later on the main thread.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * The wiki's discussions (its forum in the configuration), opened at the sort order and categories a thread
     * lists intent asks for; a placeholder while the configuration has no forum.
     */
    private Fragment getThreadTabFragment() {
        // Looks the forum up in the saved configuration by the wiki's domain from resources, and
        // the result is null before any configuration is saved.
        WikiConfigurationResponse.ForumPayload forum =
                new ModulesHelper(this).getForumPayloadForDomain(new ConfigHelper(this).getWikiData().getDomain());
        if (forum == null) {
            return new DiscussionsPlaceholderFragment();
        }
        ThreadTabFragment threadTabFragment = ThreadTabFragment.newInstance(forum.getDomain(), forum.getSiteId());
        // Only a thread lists intent carries a sort type and category ids; otherwise the fragment
        // keeps what newInstance set.
        if (IntentUtils.ACTION_THREAD_LISTS.equals(getIntent().getAction())) {
            // The sort type travels as a Serializable extra and is cast back to the enum.
            threadTabFragment.setTab((ThreadListRequest.SortType) getIntent().getSerializableExtra(IntentUtils.KEY_SORT_TYPE), false);
            threadTabFragment.setCategoryIds(getIntent().getStringArrayListExtra(IntentUtils.KEY_CATEGORY_IDS), forum.getSiteId());
        }
        return threadTabFragment;
    }

    @Override
    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    @Override
    public ViewGroup getCollapsingToolbarContainer() {
        return collapsingToolbarContainer;
    }

    /**
     * The container holds one header at a time: a new one replaces the one before.
     */
    @Override
    public void addViewToCollapsingToolbarLayout(View view) {
        collapsingToolbarContainer.removeAllViews();
        collapsingToolbarContainer.addView(view);
    }

    @Override
    public void removeViewsFromCollapsingToolbarLayout() {
        collapsingToolbarContainer.removeAllViews();
    }

    @Override
    public void addAppBarLayoutOffsetListener(AppBarLayout.OnOffsetChangedListener listener) {
        appBarLayout.addOnOffsetChangedListener(listener);
    }

    @Override
    public void removeAppBarLayoutOffsetListener(AppBarLayout.OnOffsetChangedListener listener) {
        appBarLayout.removeOnOffsetChangedListener(listener);
    }

    @Override
    public void expandAppBarLayout() {
        appBarLayout.setExpanded(true, true);
    }

    @Override
    public FrameLayout getToolbarContainer() {
        return toolbarContainer;
    }

    @Override
    public ViewGroup getBottomContainer() {
        return bottomContainer;
    }

    @Override
    public void initializeFloatingActionButton(@DrawableRes int icon, boolean aboveBottomBar,
                                               View.OnClickListener listener) {
        floatingActionButton.setImageResource(icon);
        floatingActionButton.setOnClickListener(listener);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) floatingActionButton.getLayoutParams();
        // Example: with a 56 px bottom container and a 16 px content_margin, a button above the
        // bar gets a 72 px margin, otherwise 16 px. getHeight() is 0 before the first layout pass.
        params.bottomMargin = (aboveBottomBar ? bottomContainer.getHeight() : 0)
                + getResources().getDimensionPixelSize(R.dimen.content_margin);
        floatingActionButton.setLayoutParams(params);
        floatingActionButton.show();
    }

    @Override
    public void showBottomBarLayout() {
        bottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBottomBarLayout() {
        // GONE rather than INVISIBLE, so the bar leaves no empty space.
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * The Discussions tab until the configuration tells the wiki's forum.
     */
    public static class DiscussionsPlaceholderFragment extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Built in code with no layout resource. setPadding takes pixels, so 48 is the same
            // pixel count on every density.
            TextView textView = new TextView(inflater.getContext());
            textView.setText(R.string.discussions_coming);
            textView.setPadding(48, 48, 48, 48);
            return textView;
        }
    }
}
