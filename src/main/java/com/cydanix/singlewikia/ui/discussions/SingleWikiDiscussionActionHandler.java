/*
 * Turns discussion clicks into activity starts: a post opens its thread screen, the reply button
 * opens the reply composer, and a user name opens that user's wiki page in the web view screen.
 * Every intent goes through start, which adds the new task flag when the context is not an
 * activity.
 */
package com.cydanix.singlewikia.ui.discussions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cydanix.api.model.discussion.PostCreator;
import com.cydanix.commons.utils.IntentUtils;
import com.cydanix.discussions.action.DiscussionActionHandler;
import com.cydanix.discussions.ui.DiscussionsReplyActivity;

import org.jetbrains.annotations.Nullable;

/**
 * Opens the app's screens for the discussions: a thread's screen, the reply composer, and a user's page on the
 * wiki (in the web view screen).
 */
public class SingleWikiDiscussionActionHandler implements DiscussionActionHandler {

    @Override
    public void onPostItemClicked(Context context, String domain, String siteId, String threadId,
                                  @Nullable String threadTitle) {
        start(context, com.cydanix.discussions.utils.IntentUtils.getIndividualThreadIntent(context, domain, siteId,
                threadId, threadTitle));
    }

    @Override
    public void onReplyButtonClicked(Context context, String domain, String siteId, String threadId,
                                     String trackingContext) {
        start(context, DiscussionsReplyActivity.getAddReplyIntent(context, siteId, threadId, domain, false,
                trackingContext, "button"));
    }

    @Override
    public void onUserProfileClicked(Context context, String userId, String userName, @Nullable String avatarUrl,
                                     String domain, String siteId, @Nullable PostCreator.Badge badge) {
        String base = domain.contains("://") ? domain : "http://" + domain;
        // Uri.encode escapes spaces and slashes in the name, so "A B" becomes "A%20B".
        start(context, IntentUtils.getWebViewIntent(context, base + "/wiki/User:" + Uri.encode(userName)));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity, such as the
            // application, requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
