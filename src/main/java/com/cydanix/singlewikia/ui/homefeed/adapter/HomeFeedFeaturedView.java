/*
 * Inflates one featured feed card and fills it from a feed item with a label for the item's kind,
 * its title, an optional indicator margin and an image loaded by Glide. The three constructors
 * chain into the last one, which inflates the layout and caches the child views before setupItem
 * is called. The carousel calls setupItem with the margin shown, and the grid calls it with the
 * margin hidden.
 */
package com.cydanix.singlewikia.ui.homefeed.adapter;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cydanix.api.model.homefeed.FeedDiscussionThread;
import com.cydanix.api.model.homefeed.FeedFandomArticle;
import com.cydanix.api.model.homefeed.FeedImage;
import com.cydanix.api.model.homefeed.FeedItem;
import com.cydanix.api.model.homefeed.FeedVideo;
import com.cydanix.api.model.homefeed.FeedWikiArticle;
import com.cydanix.singlewikia.R;

public class HomeFeedFeaturedView extends FrameLayout {

    private final TextView type;
    private final TextView title;
    private final ImageView image;
    private final View indicatorMargin;

    public HomeFeedFeaturedView(Context context) {
        this(context, null);
    }

    public HomeFeedFeaturedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeFeedFeaturedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.home_feed_featured_item, this);
        type = (TextView) findViewById(R.id.content_type_label);
        title = (TextView) findViewById(R.id.content_title);
        image = (ImageView) findViewById(R.id.home_feed_featured_image);
        indicatorMargin = findViewById(R.id.indicator_margin);
    }

    public void setupItem(final FeedItem feedItem, boolean showIndicatorMargin) {
        // Throws IllegalStateException for any kind of feed item not listed in
        // getContentTypeStringRes.
        type.setText(getContentTypeStringRes(feedItem));

        // An empty or null title hides the title view instead of showing blank text.
        if (TextUtils.isEmpty(feedItem.getTitle())) {
            title.setVisibility(GONE);
        } else {
            title.setText(feedItem.getTitle());
        }

        indicatorMargin.setVisibility(showIndicatorMargin ? VISIBLE : GONE);

        // The colour resource shows until the image arrives, and SOURCE caches the downloaded
        // original rather than the resized result.
        Glide.with(getContext())
                .load(feedItem.getImageUrl())
                .centerCrop()
                .placeholder(R.color.wikia_color_2)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(image);
    }

    @StringRes
    private int getContentTypeStringRes(FeedItem feedItem) {
        // The checks run in order, so an item that passes several instanceof tests gets the first
        // matching label.
        int contentString;
        if (feedItem instanceof FeedFandomArticle) {
            contentString = R.string.fandom_story;
        } else if (feedItem instanceof FeedDiscussionThread) {
            contentString = R.string.recent_discussion;
        } else if (feedItem instanceof FeedWikiArticle) {
            contentString = R.string.related_article;
        } else if (feedItem instanceof FeedImage) {
            contentString = R.string.popular_photo;
        } else if (feedItem instanceof FeedVideo) {
            contentString = R.string.trending_video;
        } else {
            throw new IllegalStateException("Unsupported feed item type!");
        }
        return contentString;
    }
}
