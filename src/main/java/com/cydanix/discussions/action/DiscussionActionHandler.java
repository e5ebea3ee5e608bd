package com.cydanix.discussions.action;

import android.content.Context;

import com.cydanix.api.model.discussion.PostCreator;

import org.jetbrains.annotations.Nullable;

/**
 * The app's handling of actions started in the discussions screens, given to
 * {@link DiscussionActionManager#init(DiscussionActionHandler)} by the Application.
 */
public interface DiscussionActionHandler {

    /** Opens the thread's screen. */
    void onPostItemClicked(Context context, String domain, String siteId, String threadId, @Nullable String threadTitle);

    /** Opens the composer for a reply to the thread. */
    void onReplyButtonClicked(Context context, String domain, String siteId, String threadId, String trackingContext);

    /** Opens the user's profile. */
    void onUserProfileClicked(Context context, String userId, String userName, @Nullable String avatarUrl, String domain,
                              String siteId, @Nullable PostCreator.Badge badge);
}
