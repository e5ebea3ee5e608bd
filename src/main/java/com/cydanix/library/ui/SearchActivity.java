/*
 * Search screen that embeds SearchFragment for the wiki named in its intent and acts as that
 * fragment's AppBarLayoutCallback. Only the coordinator layout and the app bar are real here:
 * offset listeners and expanding go to the app bar. The collapsing-toolbar, toolbar and bottom
 * containers return null, and the methods that add or remove views or set up the floating button
 * do nothing.
 */
package com.cydanix.library.ui;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydanix.commons.listeners.AppBarLayoutCallback;
import com.cydanix.commons.model.WikiData;
import com.cydanix.commons.ui.BaseToolbarActivity;
import com.cydanix.library.R;

/**
 * The search screen: the search field in the toolbar, the hits below it. It has no collapsing header, toolbar
 * container, bottom bar or floating button.
 */
public class SearchActivity extends BaseToolbarActivity implements AppBarLayoutCallback {

    /**
     * Extras set by IntentActions.getSearchIntent: the WikiData, passed as Serializable, and the
     * tracking name of the screen that opened search.
     */
    public static final String EXTRA_WIKI_DATA = "wikiData";
    public static final String EXTRA_CALLERS_TRACKING_NAME = "callersTrackingName";

    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager already holds the fragment under its tag, so
        // adding it again would stack a second one.
        if (getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, SearchFragment.newInstance(getWikiData()), SearchFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply closes search.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public WikiData getWikiData() {
        // Reads the extra from the intent on each call and returns null if the intent lacks it.
        return (WikiData) getIntent().getSerializableExtra(EXTRA_WIKI_DATA);
    }

    public String getCallersTrackingName() {
        return getIntent().getStringExtra(EXTRA_CALLERS_TRACKING_NAME);
    }

    @Override
    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    @Override
    public ViewGroup getCollapsingToolbarContainer() {
        // This layout has no collapsing header, so callers get null.
        return null;
    }

    @Override
    public void addViewToCollapsingToolbarLayout(View view) {
    }

    @Override
    public void removeViewsFromCollapsingToolbarLayout() {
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
        // Expands the app bar with animation.
        appBarLayout.setExpanded(true, true);
    }

    @Override
    public FrameLayout getToolbarContainer() {
        // This layout has no toolbar container, so callers get null.
        return null;
    }

    @Override
    public ViewGroup getBottomContainer() {
        // This layout has no bottom bar, so callers get null.
        return null;
    }

    /**
     * This screen has no floating button; the icon, the placement and the listener are ignored.
     */
    @Override
    public void initializeFloatingActionButton(@DrawableRes int icon, boolean aboveBottomBar,
                                               View.OnClickListener listener) {
    }
}
