/*
 * Builds the two pages of the thread list pager, one fragment per sort type, with the page order
 * fixed by SORT_TYPES. Each page's fragment is made from the discussion domain and site id given
 * at construction plus the position's sort type, and its title is read from resources.
 */
package com.cydanix.discussions.adapter;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cydanix.api.request.discussion.ThreadListRequest.SortType;
import com.cydanix.discussions.R;
import com.cydanix.discussions.ui.ThreadListFragment;

import java.util.Arrays;
import java.util.List;

/**
 * The Trending and Latest pages of the thread lists.
 */
public class ThreadPagerAdapter extends FragmentPagerAdapter {

    /**
     * Page order: position 0 is TRENDING and position 1 is CREATION_DATE; getCount, getItem,
     * getPageTitle and both lookups below all index this list.
     */
    private static final List<SortType> SORT_TYPES = Arrays.asList(SortType.TRENDING, SortType.CREATION_DATE);

    private final Resources resources;
    private final String discussionDomain;
    private final String siteId;

    public ThreadPagerAdapter(FragmentManager fragmentManager, Resources resources, String discussionDomain,
                              String siteId) {
        super(fragmentManager);
        this.resources = resources;
        this.discussionDomain = discussionDomain;
        this.siteId = siteId;
    }

    @Override
    public Fragment getItem(int position) {
        return ThreadListFragment.newInstance(discussionDomain, siteId, getSortType(position));
    }

    @Override
    public int getCount() {
        return SORT_TYPES.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only TRENDING gets the trending title; any other sort type, here CREATION_DATE, is
        // titled as latest.
        return resources.getString(getSortType(position) == SortType.TRENDING ? R.string.tab_trending : R.string.tab_latest);
    }

    public SortType getSortType(int position) {
        return SORT_TYPES.get(position);
    }

    /**
     * Reverse of getSortType, for turning to a sort type's page; indexOf gives -1 for a sort type
     * that is not in SORT_TYPES.
     */
    public int getFragmentPosition(SortType sortType) {
        return SORT_TYPES.indexOf(sortType);
    }
}
