/*
 * Supplies the upvote, reply and share button labels, each looked up through Optimizely under a
 * fixed key with the matching string resource passed in as the default value.
 */
package com.cydanix.discussions.utils;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.optimizely.Optimizely;
import com.cydanix.discussions.R;

import org.jetbrains.annotations.NotNull;

public class DiscussionLabelProvider {

    private static final String LABEL_UPVOTE = "labelUpvote";
    private static final String LABEL_REPLY = "labelReply";
    private static final String LABEL_SHARE = "labelShare";

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private DiscussionLabelProvider() {
    }

    public static String getUpvoteLabel(@NotNull Context context) {
        // checkNotNull throws on a null context before any resource is read.
        return Optimizely.stringForKey(LABEL_UPVOTE, Preconditions.checkNotNull(context).getString(R.string.post_layout_upvote_button)).get();
    }

    public static String getReplyLabel(@NotNull Context context) {
        return Optimizely.stringForKey(LABEL_REPLY, Preconditions.checkNotNull(context).getString(R.string.post_layout_reply_button)).get();
    }

    public static String getShareLabel(@NotNull Context context) {
        return Optimizely.stringForKey(LABEL_SHARE, Preconditions.checkNotNull(context).getString(R.string.post_layout_share_button)).get();
    }
}
