/*
 * Binds image feed cards. The manager claims FeedImageItem adapter items and inflates the shared
 * card layout into a FeedImageViewHolder. Binding first fixes the image view's aspect ratio from
 * the photo's dimensions and then runs the shared card binding in FeedItemViewHolder. After that,
 * it either turns the creator line into a tappable "in <article>" link that reports the article
 * title to articleNameClickObserver, or fills in the upload date. Image loading is overridden to
 * request a URL that ImageOptimizer sizes for double the screen width.
 */
package com.cydanix.singlewikia.ui.homefeed.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.appunite.rx.android.adapter.ViewHolderManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cydanix.api.model.homefeed.FeedImage;
import com.cydanix.api.model.homefeed.FeedItem;
import com.cydanix.api.model.image.OptimizedImage;
import com.cydanix.commons.utils.ImageOptimizer;
import com.cydanix.commons.utils.StringUtils;
import com.cydanix.library.ui.homefeed.FeedItemClickInfo;
import com.cydanix.library.ui.homefeed.FeedItemType;
import com.cydanix.library.ui.homefeed.adapter.FeedImageItem;
import com.cydanix.singlewikia.R;

import org.jetbrains.annotations.NotNull;

import rx.Observer;

public class FeedImageHolderManager extends BaseFeedItemHolderManager {

    /**
     * Clamp range for width divided by height: 1.0 is square, and 1.77 is both the upper limit and
     * the default when the dimensions are unknown.
     */
    private static final float MIN_IMAGE_ASPECT_RATIO = 1.0f;
    private static final float MAX_IMAGE_ASPECT_RATIO = 1.77f;
    private static final float DEFAULT_IMAGE_ASPECT_RATIO = MAX_IMAGE_ASPECT_RATIO;

    /**
     * Receives the first related article's title each time its link in the creator line is tapped.
     */
    @NotNull
    private final Observer<String> articleNameClickObserver;

    public FeedImageHolderManager(@NotNull Observer<FeedItemClickInfo> itemClickObserver,
                                  @NotNull Observer<String> articleNameClickObserver) {
        super(itemClickObserver);
        this.articleNameClickObserver = articleNameClickObserver;
    }

    /**
     * Selects this manager only for FeedImageItem instances; other feed item kinds are left to
     * their own managers.
     */
    @Override
    public boolean matches(@NotNull BaseAdapterItem baseAdapterItem) {
        return baseAdapterItem instanceof FeedImageItem;
    }

    @Override
    @NotNull
    public ViewHolderManager.BaseViewHolder createViewHolder(@NotNull ViewGroup viewGroup, @NotNull LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.home_feed_item, viewGroup, false);
        return new FeedImageViewHolder(view);
    }

    protected class FeedImageViewHolder extends FeedItemViewHolder<FeedImageItem> {

        /**
         * Built once per holder from the view's context and reused for every bind.
         */
        private ImageOptimizer imageOptimizer;

        public FeedImageViewHolder(@NotNull View view) {
            super(view, itemClickObserver);
            this.imageOptimizer = new ImageOptimizer(view.getContext());
        }

        @Override
        public void bind(@NotNull FeedImageItem feedItem) {
            // The aspect ratio is set before super.bind because the shared bind calls loadImage,
            // so the view already has its final proportions when the image request starts.
            setImageAspectRatio(getAspectRatio(feedItem));
            super.bind(feedItem);

            FeedImage feedImage = feedItem.getFeedItem();
            // When related articles exist, shouldBindProfileData below returns false. By this
            // point super.bind has therefore hidden the avatar and date and cleared creatorName,
            // and this branch reuses creatorName for the article link.
            if (feedImage.hasRelatedArticles()) {
                Context context = creatorName.getContext();

                final int greyColor = ContextCompat.getColor(context, R.color.wikia_color_6);
                creatorName.setTextColor(greyColor);

                final String relatedArticleTitle = feedImage.getFirstRelatedArticle().getTitle();

                // in_prefix is formatted with the title, and the title is then located in the
                // result, so the colour and click spans cover only the title and not the
                // surrounding prefix text.
                String formattedString = context.getString(R.string.in_prefix, relatedArticleTitle);

                SpannableString relatedArticleSpannable = new SpannableString(formattedString);
                int indexStart = formattedString.indexOf(relatedArticleTitle);

                final int activeColor = ContextCompat.getColor(context, R.color.active_element);
                relatedArticleSpannable.setSpan(new ForegroundColorSpan(activeColor),
                        indexStart, indexStart + relatedArticleTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                // A tap emits the title captured for this bind. updateDrawState drops the default
                // link underline and does not call super, so the colour from the
                // ForegroundColorSpan is what shows.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    public void onClick(View view) {
                        articleNameClickObserver.onNext(relatedArticleTitle);
                    }

                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false); // comment out to show underline
                    }
                };

                relatedArticleSpannable.setSpan(clickableSpan, indexStart, indexStart + relatedArticleTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // LinkMovementMethod routes touches on the text to the ClickableSpan; setText
                // alone would render the span but not deliver taps.
                creatorName.setMovementMethod(LinkMovementMethod.getInstance());
                creatorName.setText(relatedArticleSpannable);
                creatorName.setClickable(true);
            } else {
                // Without related articles the date is filled here, but it is visible only when
                // super.bind found profile data, since otherwise the date view was hidden.
                String uploadedDatePattern = itemView.getContext().getString(R.string.uploaded_date);
                creationDate.setText(String.format(uploadedDatePattern,
                        StringUtils.getRelativeTimeSpanString(itemView.getContext(), feedImage.getModificationDate())));
            }
        }

        /**
         * Suppresses the profile block whenever related articles exist, leaving creatorName free
         * for the article link; otherwise the default non-null profile check applies.
         */
        @Override
        protected boolean shouldBindProfileData(FeedItem feedItem) {
            return !((FeedImage) feedItem).hasRelatedArticles() && feedItem.getProfileData() != null;
        }

        /**
         * Returns width/height clamped to [1.0, 1.77]. For example, 1000x500 gives 2.0 and is cut
         * to 1.77, 400x800 gives 0.5 and is raised to 1.0, and 1200x900 stays 1.33. A zero or
         * negative side falls back to 1.77, and the 1f factor keeps the division in floating
         * point.
         */
        private float getAspectRatio(FeedImageItem feedItem) {
            FeedImage item = feedItem.getFeedItem();
            final int invalidWidth = 0;
            final int invalidHeight = 0;
            if (item.getImageWidth() > invalidWidth && item.getImageHeight() > invalidHeight) {
                return Math.min(
                        Math.max(MIN_IMAGE_ASPECT_RATIO, item.getImageWidth() * 1f / item.getImageHeight()),
                        MAX_IMAGE_ASPECT_RATIO);
            } else {
                return DEFAULT_IMAGE_ASPECT_RATIO;
            }
        }

        /**
         * Unlike the base version, this uses a size-optimized URL, caches the source data on disk
         * and fits the whole image inside the view rather than cropping it.
         */
        @Override
        protected void loadImage(Context context, FeedImageItem item) {
            FeedImage feedImageItem = item.getFeedItem();

            OptimizedImage image = imageOptimizer.optimizeToDoubleScreenWidth(
                    feedImageItem.getImageUrl(), feedImageItem.getImageWidth(), feedImageItem.getImageHeight());

            Glide.with(context)
                    .load(image.getUriString())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .fitCenter()
                    .placeholder(R.color.wikia_color_2)
                    .into(this.image);
        }


        /**
         * Type code reported in every click info from this card, paired with the popular_photo
         * label below.
         */
        @Override
        public FeedItemType getFeedItemType() {
            return FeedItemType.WIKI_PHOTO;
        }

        @Override
        protected int getContentTypeStringRes() {
            return R.string.popular_photo;
        }
    }
}
