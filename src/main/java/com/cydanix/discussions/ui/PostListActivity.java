package com.cydanix.discussions.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The screen of one thread with its replies (PostListFragment comes with the thread job). For now
 * it shows the thread's title.
 */
public class PostListActivity extends AppCompatActivity {

    public static final String KEY_DOMAIN = "domain";
    public static final String KEY_SITE_ID = "siteId";
    public static final String KEY_THREAD_ID = "threadId";
    public static final String KEY_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(KEY_TITLE);
        setTitle(title != null ? title : getIntent().getStringExtra(KEY_THREAD_ID));
    }
}
