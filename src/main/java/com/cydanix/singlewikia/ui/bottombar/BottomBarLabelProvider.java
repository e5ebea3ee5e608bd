/*
 * Static lookups for the four bottom bar tab labels: home, discussions, videos and articles. Each
 * method pairs one Optimizely key with a localized string resource as its default and returns the
 * current value through get(). The private constructor stops instantiation.
 */
package com.cydanix.singlewikia.ui.bottombar;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.optimizely.Optimizely;
import com.cydanix.singlewikia.R;

import org.jetbrains.annotations.NotNull;

public class BottomBarLabelProvider {
    /**
     * One key per tab method, under which that tab's label is looked up in Optimizely.
     */
    private static final String LABEL_TAB_HOME = "labelTabHome";
    private static final String LABEL_TAB_DISCUSSION = "labelTabDiscussion";
    private static final String LABEL_TAB_VIDEOS = "labelTabVideos";
    private static final String LABEL_TAB_ARTICLES = "labelTabArticles";

    private BottomBarLabelProvider() {
    }

    public static String getTabHomeLabel(@NotNull Context context) {
        // Java evaluates the default before the call, so the string resource is read on every call
        // even when Optimizely supplies another value; a null context throws a
        // NullPointerException first.
        return Optimizely.stringForKey(
                LABEL_TAB_HOME,
                Preconditions.checkNotNull(context).getString(R.string.navigation_tab_home)
        ).get();
    }

    public static String getTabDiscussionLabel(@NotNull Context context) {
        return Optimizely.stringForKey(
                LABEL_TAB_DISCUSSION,
                Preconditions.checkNotNull(context).getString(R.string.navigation_tab_discussions)
        ).get();
    }

    public static String getTabVideosLabel(@NotNull Context context) {
        return Optimizely.stringForKey(
                LABEL_TAB_VIDEOS,
                Preconditions.checkNotNull(context).getString(R.string.navigation_tab_videos)
        ).get();
    }

    public static String getTabArticlesLabel(@NotNull Context context) {
        return Optimizely.stringForKey(
                LABEL_TAB_ARTICLES,
                Preconditions.checkNotNull(context).getString(R.string.navigation_tab_articles)
        ).get();
    }
}
