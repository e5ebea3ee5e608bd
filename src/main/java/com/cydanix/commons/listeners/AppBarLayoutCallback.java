package com.cydanix.commons.listeners;

import android.support.annotation.DrawableRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Implemented by an activity that hosts a coordinator layout with a collapsing app bar, so its
 * fragments can put their headers, toolbar views and bottom views into it.
 */
public interface AppBarLayoutCallback {

    CoordinatorLayout getCoordinatorLayout();

    /**
     * The parent used for the layout params of views later added by addViewToCollapsingToolbarLayout.
     */
    ViewGroup getCollapsingToolbarContainer();

    void addViewToCollapsingToolbarLayout(View view);

    void removeViewsFromCollapsingToolbarLayout();

    void addAppBarLayoutOffsetListener(AppBarLayout.OnOffsetChangedListener listener);

    void removeAppBarLayoutOffsetListener(AppBarLayout.OnOffsetChangedListener listener);

    void expandAppBarLayout();

    FrameLayout getToolbarContainer();

    ViewGroup getBottomContainer();

    void initializeFloatingActionButton(@DrawableRes int icon, boolean aboveBottomBar, View.OnClickListener listener);
}
