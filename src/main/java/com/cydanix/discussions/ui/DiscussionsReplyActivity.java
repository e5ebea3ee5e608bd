package com.cydanix.discussions.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.cydanix.discussions.R;
import com.cydanix.discussions.java.presenter.ReplyPresenter;

/**
 * The composer screen: starts a thread about a linked page, or a reply to a thread. For now it
 * shows the draft; sending it is the composer's job (ReplyFragment).
 */
public class DiscussionsReplyActivity extends AppCompatActivity {

    private static final String KEY_SITE_ID = "siteId";
    private static final String KEY_DOMAIN = "domain";
    private static final String KEY_THREAD_ID = "threadId";
    private static final String KEY_OPENING_FROM_DETAILS = "openingFromDetails";
    private static final String KEY_TRACKING_CONTEXT = "trackingContext";
    private static final String KEY_TRACKING_TYPE = "trackingType";
    private static final String KEY_CONTENT = "content";

    public static Intent getCreateThreadIntent(Context context, String siteId, String domain, String trackingContext) {
        return new Intent(context, DiscussionsReplyActivity.class).putExtra(KEY_SITE_ID, siteId).putExtra(KEY_DOMAIN, domain)
                .putExtra(KEY_TRACKING_CONTEXT, trackingContext);
    }

    public static Intent getEditThreadIntent(Context context, com.cydanix.api.model.discussion.Thread thread, String domain,
                                             String trackingContext) {
        return getCreateThreadIntent(context, thread.getSiteId(), domain, trackingContext);
    }

    public static Intent getCreateThreadWithContentIntent(Context context, String siteId, String domain,
                                                          String trackingContext, String trackingType,
                                                          ReplyPresenter.EditablePostContent content) {
        return new Intent(context, DiscussionsReplyActivity.class)
                .putExtra(KEY_SITE_ID, siteId)
                .putExtra(KEY_DOMAIN, domain)
                .putExtra(KEY_TRACKING_CONTEXT, trackingContext)
                .putExtra(KEY_TRACKING_TYPE, trackingType)
                .putExtra(KEY_CONTENT, content);
    }

    public static Intent getAddReplyIntent(Context context, String siteId, String threadId, String domain,
                                           boolean openingFromDetails, String trackingContext, String trackingType) {
        return new Intent(context, DiscussionsReplyActivity.class)
                .putExtra(KEY_SITE_ID, siteId)
                .putExtra(KEY_THREAD_ID, threadId)
                .putExtra(KEY_DOMAIN, domain)
                .putExtra(KEY_OPENING_FROM_DETAILS, openingFromDetails)
                .putExtra(KEY_TRACKING_CONTEXT, trackingContext)
                .putExtra(KEY_TRACKING_TYPE, trackingType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussions_reply);
        boolean reply = getIntent().hasExtra(KEY_THREAD_ID);
        setTitle(reply ? R.string.reply_title : R.string.new_thread_title);
        ReplyPresenter.EditablePostContent content =
                (ReplyPresenter.EditablePostContent) getIntent().getSerializableExtra(KEY_CONTENT);
        if (content != null && savedInstanceState == null) {
            ((EditText) findViewById(R.id.reply_text)).setText(content.getUrl());
        }
    }
}
