package com.cydanix.commons.ui.lightbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydanix.api.model.discussion.ContentImage;
import com.cydanix.commons.R;
import com.cydanix.commons.utils.IntentUtils;
import com.google.common.base.Joiner;

import org.jetbrains.annotations.Nullable;

import java.text.DateFormat;
import java.util.Date;

/**
 * Shows one image on the whole screen with its metadata and a share button.
 */
public class LightboxActivity extends AppCompatActivity {

    private static final String KEY_MODE = "mode";
    private static final String KEY_DOMAIN = "domain";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_CREATOR = "creator";
    private static final String KEY_ARTICLE_TITLE = "articleTitle";
    private static final String KEY_DATE = "date";
    private static final String KEY_SHARE_TEXT = "shareText";

    public static Intent getLightboxIntent(LightboxMode mode, Context context, String domain, ContentImage image,
                                           @Nullable String creator, @Nullable String articleTitle, Date date,
                                           String shareText) {
        return new Intent(context, LightboxActivity.class)
                .putExtra(KEY_MODE, mode)
                .putExtra(KEY_DOMAIN, domain)
                .putExtra(KEY_IMAGE, image)
                .putExtra(KEY_CREATOR, creator)
                .putExtra(KEY_ARTICLE_TITLE, articleTitle)
                .putExtra(KEY_DATE, date)
                .putExtra(KEY_SHARE_TEXT, shareText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lightbox);
        Intent intent = getIntent();
        ContentImage image = (ContentImage) intent.getSerializableExtra(KEY_IMAGE);
        Glide.with(this).load(image.getUrl()).fitCenter().into((ImageView) findViewById(R.id.lightbox_image));

        if (intent.getSerializableExtra(KEY_MODE) == LightboxMode.METADATA) {
            Date date = (Date) intent.getSerializableExtra(KEY_DATE);
            String articleTitle = intent.getStringExtra(KEY_ARTICLE_TITLE);
            ((TextView) findViewById(R.id.lightbox_metadata)).setText(Joiner.on('\n').skipNulls().join(
                    intent.getStringExtra(KEY_CREATOR),
                    TextUtils.isEmpty(articleTitle) ? null : getString(R.string.in_prefix, articleTitle),
                    date == null ? null : DateFormat.getDateInstance().format(date)));
        }

        final String shareText = intent.getStringExtra(KEY_SHARE_TEXT);
        findViewById(R.id.lightbox_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(IntentUtils.getShareIntentWithText(shareText));
            }
        });
    }
}
