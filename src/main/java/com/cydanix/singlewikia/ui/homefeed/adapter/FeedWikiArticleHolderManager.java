/*
 * Binds wiki article cards. The manager claims FeedWikiArticleItem adapter items and inflates the
 * shared card layout, and the holder adds only an "edited" date to the shared binding from
 * FeedItemViewHolder. Clicks, image loading and profile handling all come from the base holder
 * unchanged.
 */
package com.cydanix.singlewikia.ui.homefeed.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.appunite.rx.android.adapter.ViewHolderManager;
import com.cydanix.api.model.homefeed.FeedWikiArticle;
import com.cydanix.commons.utils.StringUtils;
import com.cydanix.library.ui.homefeed.FeedItemClickInfo;
import com.cydanix.library.ui.homefeed.FeedItemType;
import com.cydanix.library.ui.homefeed.adapter.FeedWikiArticleItem;
import com.cydanix.singlewikia.R;

import javax.annotation.Nonnull;

import org.jetbrains.annotations.NotNull;

import rx.Observer;

public class FeedWikiArticleHolderManager extends BaseFeedItemHolderManager {

    public FeedWikiArticleHolderManager(@NotNull Observer<FeedItemClickInfo> itemClickObserver) {
        super(itemClickObserver);
    }

    /**
     * Selected only for FeedWikiArticleItem instances; image and video items go to their own
     * managers.
     */
    @Override
    public boolean matches(@Nonnull BaseAdapterItem baseAdapterItem) {
        return baseAdapterItem instanceof FeedWikiArticleItem;
    }

    @Override
    @Nonnull
    public ViewHolderManager.BaseViewHolder createViewHolder(@Nonnull ViewGroup viewGroup, @Nonnull LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.home_feed_item, viewGroup, false);
        return new FeedWikiArticleViewViewHolder(view);
    }

    protected class FeedWikiArticleViewViewHolder extends FeedItemViewHolder<FeedWikiArticleItem> {

        public FeedWikiArticleViewViewHolder(@Nonnull View view) {
            super(view, itemClickObserver);
        }

        @Override
        public void bind(@Nonnull FeedWikiArticleItem feedItem) {
            super.bind(feedItem);

            FeedWikiArticle feedWikiArticle = feedItem.getFeedItem();

            // Uses edited_date rather than the uploaded_date pattern of image and video cards, fed
            // with the modification date as a relative time span. It shows only when the base made
            // the date view visible.
            String editedDatePattern = itemView.getContext().getString(R.string.edited_date);
            creationDate.setText(String.format(editedDatePattern,
                    StringUtils.getRelativeTimeSpanString(itemView.getContext(), feedWikiArticle.getModificationDate())));
        }

        /**
         * WIKI_ARTICLE and the related_article label identify this card in click info and in the
         * header.
         */
        @Override
        public FeedItemType getFeedItemType() {

            return FeedItemType.WIKI_ARTICLE;
        }

        @Override
        protected int getContentTypeStringRes() {
            return R.string.related_article;
        }
    }
}
