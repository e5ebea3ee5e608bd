/*
 * Builds the intents that open the thread screen and the thread lists, plus the lightbox for a
 * post image. The thread screen intents use PostListActivity's own keys, so that activity reads
 * back exactly what is set here. The thread lists are reached by an action instead of a class.
 */
package com.cydanix.discussions.utils;

import android.content.Context;
import android.content.Intent;

import com.cydanix.api.model.discussion.ContentImage;
import com.cydanix.api.request.discussion.ThreadListRequest;
import com.cydanix.commons.ui.lightbox.LightboxActivity;
import com.cydanix.commons.ui.lightbox.LightboxMode;
import com.cydanix.discussions.ui.PostListActivity;

import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Intents of the discussions screens.
 */
public class IntentUtils {

    /**
     * The app's screen with the thread lists answers this action (its Discussions tab).
     */
    public static final String ACTION_THREAD_LISTS = "com.cydanix.discussions.THREAD_LISTS";
    public static final String KEY_DOMAIN = "domain";
    public static final String KEY_SITE_ID = "siteId";
    public static final String KEY_SORT_TYPE = "sortType";
    /**
     * Read as an ArrayList extra; getThreadListsIntent copies the list because the extra must be
     * an ArrayList, and leaves null as null.
     */
    public static final String KEY_CATEGORY_IDS = "categoryIds";
    /** Set on the thread screen's intent when it opens after the user's reply was posted. */
    public static final String KEY_JUST_ADDED_REPLY = "justAddedReply";

    private IntentUtils() {
    }

    public static Intent getIndividualThreadIntent(Context context, String domain, String siteId, String threadId,
                                                   @Nullable String title) {
        // A null title is stored as null, and PostListActivity then shows the thread id.
        return new Intent(context, PostListActivity.class)
                .putExtra(PostListActivity.KEY_DOMAIN, domain)
                .putExtra(PostListActivity.KEY_SITE_ID, siteId)
                .putExtra(PostListActivity.KEY_THREAD_ID, threadId)
                .putExtra(PostListActivity.KEY_TITLE, title);
    }

    public static Intent getThreadListsIntent(Context context, String domain, String siteId,
                                              ThreadListRequest.SortType sortType, @Nullable List<String> categoryIds) {
        // setPackage keeps the action inside this app, so no other app's activity can answer it.
        // CLEAR_TOP with SINGLE_TOP reuses an existing thread lists screen, closing the screens
        // above it and delivering the intent through onNewIntent.
        return new Intent(ACTION_THREAD_LISTS)
                .setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(KEY_DOMAIN, domain)
                .putExtra(KEY_SITE_ID, siteId)
                .putExtra(KEY_SORT_TYPE, sortType)
                .putStringArrayListExtra(KEY_CATEGORY_IDS, categoryIds == null ? null : new ArrayList<String>(categoryIds));
    }

    public static Intent getIndividualThreadAfterAddedReplyIntent(Context context, String domain, String siteId,
                                                                  String threadId) {
        // The flag makes PostListActivity pass justAddedReply as true to its fragment.
        return getIndividualThreadIntent(context, domain, siteId, threadId, null).putExtra(KEY_JUST_ADDED_REPLY, true);
    }

    /** A post's image in the lightbox, shared by its link. */
    public static Intent getLightboxIntent(Context context, String domain, String imageIdOrUrl, ContentImage image) {
        return LightboxActivity.getLightboxIntent(LightboxMode.METADATA, context, domain, image, null, null, null,
                image.getUrl());
    }
}
