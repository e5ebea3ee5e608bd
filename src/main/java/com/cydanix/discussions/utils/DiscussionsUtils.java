package com.cydanix.discussions.utils;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.cydanix.api.model.discussion.Post;
import com.cydanix.discussions.ui.ThreadListFragment;

import java.util.List;

public class DiscussionsUtils {

    private static final String KEY_GUIDELINES_CLOSED = "community_guidelines_closed";

    private DiscussionsUtils() {
    }

    /** The community guidelines card shows until the user closes it. */
    public static boolean isShowCommunityGuidelines(Context context) {
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_GUIDELINES_CLOSED, false);
    }

    /** Closes the card for good, in every open thread list. */
    public static void closeCommunityGuidelines(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_GUIDELINES_CLOSED, true).apply();
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ThreadListFragment.ACTION_COMMUNITY_GUIDELINES_CLOSED));
    }

    /** The position of the post (a thread by its first post's id), or -1. */
    public static int getPostPositionInPostList(List<Post> posts, String postId) {
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getPostId().equals(postId)) {
                return i;
            }
        }
        return -1;
    }
}
