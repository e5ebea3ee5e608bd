/*
 * Shows one thread by building a PostListFragment from the intent's domain, site id, thread id,
 * title and just-added-reply flag. It gives the fragment its app bar, coordinator and containers
 * through AppBarLayoutCallback. The app bar is looked up once in onCreate; the other views are
 * found by id on each call.
 */
package com.cydanix.discussions.ui;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydanix.commons.listeners.AppBarLayoutCallback;
import com.cydanix.discussions.R;
import com.cydanix.discussions.utils.IntentUtils;

/**
 * The screen of one thread with its replies: hosts {@link PostListFragment} under an app bar, with a bottom
 * container for its reply bar.
 */
public class PostListActivity extends AppCompatActivity implements AppBarLayoutCallback {

    /**
     * Public so IntentUtils can build this screen's intent with the same keys.
     */
    public static final String KEY_DOMAIN = "domain";
    public static final String KEY_SITE_ID = "siteId";
    public static final String KEY_THREAD_ID = "threadId";
    public static final String KEY_TITLE = "title";

    private AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        String title = getIntent().getStringExtra(KEY_TITLE);
        // Without a title extra, as in the intent opened after a reply is posted, the thread id is
        // shown instead.
        setTitle(title != null ? title : getIntent().getStringExtra(KEY_THREAD_ID));
        // Only on first creation; after recreation the fragment manager brings the fragment back
        // itself.
        if (savedInstanceState == null) {
            // Added under POST_LIST_TAG so it can be looked up by tag.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, PostListFragment.newInstance(
                    getIntent().getStringExtra(KEY_DOMAIN),
                    getIntent().getStringExtra(KEY_SITE_ID),
                    getIntent().getStringExtra(KEY_THREAD_ID),
                    title,
                    getIntent().getBooleanExtra(IntentUtils.KEY_JUST_ADDED_REPLY, false),
                    false,
                    false), PostListFragment.POST_LIST_TAG).commitNow();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves exactly like the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public CoordinatorLayout getCoordinatorLayout() {
        return (CoordinatorLayout) findViewById(R.id.coordinator_layout);
    }

    @Override
    public ViewGroup getCollapsingToolbarContainer() {
        // The app bar itself serves as the collapsing toolbar container.
        return appBarLayout;
    }

    @Override
    public void addViewToCollapsingToolbarLayout(View view) {
    }

    @Override
    public void removeViewsFromCollapsingToolbarLayout() {
    }

    @Override
    public void addAppBarLayoutOffsetListener(AppBarLayout.OnOffsetChangedListener listener) {
        // Offset listeners need onCreate to have run first, because appBarLayout is set there.
        appBarLayout.addOnOffsetChangedListener(listener);
    }

    @Override
    public void removeAppBarLayoutOffsetListener(AppBarLayout.OnOffsetChangedListener listener) {
        appBarLayout.removeOnOffsetChangedListener(listener);
    }

    @Override
    public void expandAppBarLayout() {
        appBarLayout.setExpanded(true);
    }

    @Override
    public FrameLayout getToolbarContainer() {
        return (FrameLayout) findViewById(R.id.toolbar_container);
    }

    @Override
    public ViewGroup getBottomContainer() {
        return (ViewGroup) findViewById(R.id.bottom_container);
    }

    @Override
    public void initializeFloatingActionButton(int icon, boolean aboveBottomBar, View.OnClickListener listener) {
    }
}
