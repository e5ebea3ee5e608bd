/*
 * Picks the upvote drawable from a remote string value stored under upvoteIconType. It defaults to
 * an empty string, which UpvoteIcon maps to its default icon.
 */
package com.cydanix.discussions.adapter;

import android.support.annotation.DrawableRes;

import com.optimizely.Optimizely;

public class IconProvider {

    private static final String UPVOTE_ICON_TYPE = "upvoteIconType";

    private IconProvider() {
    }

    @DrawableRes
    public static int getUpvoteDrawable() {
        String icon = Optimizely.stringForKey(UPVOTE_ICON_TYPE, "").get();
        return UpvoteIcon.getDrawable(UpvoteIcon.parse(icon));
    }
}
