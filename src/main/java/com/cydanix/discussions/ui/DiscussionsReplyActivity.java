/*
 * Opens the composer in one of four modes and passes its settings on to ReplyFragment. Each public
 * factory builds the intent for one mode through the static getIntent, adding the extras that mode
 * needs. onCreate reads them back under the same keys and hands them to the fragment. Extras a
 * mode does not set reach the fragment as null, or as false for the details flag.
 */
package com.cydanix.discussions.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.cydanix.api.model.discussion.Post;
import com.cydanix.api.model.discussion.Thread;
import com.cydanix.commons.utils.OnBackPressedUtils;
import com.cydanix.discussions.R;
import com.cydanix.discussions.java.presenter.ReplyPresenter;

/**
 * The composer screen: a new thread (maybe about a linked page), a reply to a thread, or an edit of either. It hosts
 * {@link ReplyFragment}, which sets the result and closes the screen; the back key goes to the fragment.
 */
public class DiscussionsReplyActivity extends AppCompatActivity {

    private static final String KEY_ACTION_TYPE = "actionType";
    private static final String KEY_SITE_ID = "siteId";
    private static final String KEY_DOMAIN = "domain";
    private static final String KEY_THREAD_ID = "threadId";
    private static final String KEY_POST_ID = "postId";
    private static final String KEY_OPENING_FROM_DETAILS = "openingFromDetails";
    private static final String KEY_TRACKING_CONTEXT = "trackingContext";
    private static final String KEY_TRACKING_TYPE = "trackingType";
    private static final String KEY_CONTENT = "content";

    /**
     * Static helper with a different parameter list from the Activity's own getIntent(), which
     * onCreate calls; it sets the extras common to every mode.
     */
    private static Intent getIntent(Context context, ReplyPresenter.ActionType actionType, String siteId,
                                    String domain, String trackingContext) {
        return new Intent(context, DiscussionsReplyActivity.class)
                .putExtra(KEY_ACTION_TYPE, actionType)
                .putExtra(KEY_SITE_ID, siteId)
                .putExtra(KEY_DOMAIN, domain)
                .putExtra(KEY_TRACKING_CONTEXT, trackingContext);
    }

    public static Intent getCreateThreadIntent(Context context, String siteId, String domain, String trackingContext) {
        return getIntent(context, ReplyPresenter.ActionType.CREATE_THREAD, siteId, domain, trackingContext);
    }

    /**
     * The create-thread intent plus a tracking type and the content the composer starts with; the
     * content must be Serializable to travel as an extra.
     */
    public static Intent getCreateThreadWithContentIntent(Context context, String siteId, String domain,
                                                          String trackingContext, String trackingType,
                                                          ReplyPresenter.EditablePostContent content) {
        return getCreateThreadIntent(context, siteId, domain, trackingContext)
                .putExtra(KEY_TRACKING_TYPE, trackingType)
                .putExtra(KEY_CONTENT, content);
    }

    /**
     * Only the reply mode sets the openingFromDetails flag; the other modes leave it to default to
     * false in onCreate.
     */
    public static Intent getAddReplyIntent(Context context, String siteId, String threadId, String domain,
                                           boolean openingFromDetails, String trackingContext, String trackingType) {
        return getIntent(context, ReplyPresenter.ActionType.ADD_REPLY, siteId, domain, trackingContext)
                .putExtra(KEY_THREAD_ID, threadId)
                .putExtra(KEY_OPENING_FROM_DETAILS, openingFromDetails)
                .putExtra(KEY_TRACKING_TYPE, trackingType);
    }

    /**
     * Copies the thread's title, raw content, open graph data and image into EditablePostContent
     * so the composer starts from the current post, and records the thread's post id for the edit.
     */
    public static Intent getEditThreadIntent(Context context, Thread thread, String domain, String trackingContext) {
        return getIntent(context, ReplyPresenter.ActionType.EDIT_THREAD, thread.getSiteId(), domain, trackingContext)
                .putExtra(KEY_THREAD_ID, thread.getThreadId())
                .putExtra(KEY_POST_ID, thread.getPostId())
                .putExtra(KEY_CONTENT, new ReplyPresenter.EditablePostContent(thread.getContent().getTitle(),
                        thread.getContent().getRawContent(), thread.getContent().getOpenGraph(),
                        thread.getContent().getContentImage()));
    }

    /**
     * Like getEditThreadIntent, but the content's title is null, so an edited reply carries no
     * title.
     */
    public static Intent getEditReplyIntent(Context context, Post post, String domain, String trackingContext) {
        return getIntent(context, ReplyPresenter.ActionType.EDIT_REPLY, post.getSiteId(), domain, trackingContext)
                .putExtra(KEY_THREAD_ID, post.getThreadId())
                .putExtra(KEY_POST_ID, post.getPostId())
                .putExtra(KEY_CONTENT, new ReplyPresenter.EditablePostContent(null,
                        post.getContent().getRawContent(), post.getContent().getOpenGraph(),
                        post.getContent().getContentImage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussions_reply);
        Intent intent = getIntent();
        ReplyPresenter.ActionType actionType = (ReplyPresenter.ActionType) intent.getSerializableExtra(KEY_ACTION_TYPE);
        // CREATE_THREAD and ADD_REPLY have their own titles; both edit modes, and a missing action
        // type, fall through to the edit title.
        setTitle(actionType == ReplyPresenter.ActionType.CREATE_THREAD ? R.string.new_thread_title
                : actionType == ReplyPresenter.ActionType.ADD_REPLY ? R.string.reply_title : R.string.edit_title);
        // After recreation the fragment manager restores the existing ReplyFragment, so it is
        // added only on first creation; adding it again would stack two fragments in the
        // container.
        if (savedInstanceState == null) {
            // commitNow adds the fragment before onCreate returns, so onBackPressed can find it by
            // container id right away.
            getSupportFragmentManager().beginTransaction().add(R.id.reply_fragment_container, ReplyFragment.newInstance(
                    actionType,
                    intent.getStringExtra(KEY_SITE_ID),
                    intent.getStringExtra(KEY_THREAD_ID),
                    intent.getStringExtra(KEY_POST_ID),
                    intent.getStringExtra(KEY_DOMAIN),
                    (ReplyPresenter.EditablePostContent) intent.getSerializableExtra(KEY_CONTENT),
                    intent.getBooleanExtra(KEY_OPENING_FROM_DETAILS, false),
                    intent.getStringExtra(KEY_TRACKING_CONTEXT),
                    intent.getStringExtra(KEY_TRACKING_TYPE))).commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.reply_fragment_container);
        // A fragment that listens for back takes it over entirely, including closing the screen;
        // any other fragment leaves the default back behaviour.
        if (fragment instanceof OnBackPressedUtils.OnBackPressedListener) {
            ((OnBackPressedUtils.OnBackPressedListener) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
