/*
 * Renders fandom article entries of the home feed on the shared feed item card. The manager
 * matches FeedFandomArticleItem entries and builds FandomArticleViewViewHolder instances wired to
 * the base class click observer. Binding lets the generic FeedItemViewHolder fill the common
 * fields, then sets the date line to a published date built from the article's modification date.
 */
package com.cydanix.singlewikia.ui.homefeed.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.cydanix.api.model.homefeed.FeedFandomArticle;
import com.cydanix.commons.utils.StringUtils;
import com.cydanix.library.ui.homefeed.FeedItemClickInfo;
import com.cydanix.library.ui.homefeed.FeedItemType;
import com.cydanix.library.ui.homefeed.adapter.FeedFandomArticleItem;
import com.cydanix.singlewikia.R;

import javax.annotation.Nonnull;

import org.jetbrains.annotations.NotNull;

import rx.Observer;

public class FeedFandomArticleHolderManager extends BaseFeedItemHolderManager {

    public FeedFandomArticleHolderManager(@NotNull Observer<FeedItemClickInfo> itemClickObserver) {
        super(itemClickObserver);
    }

    @Override
    public boolean matches(@Nonnull BaseAdapterItem baseAdapterItem) {
        return baseAdapterItem instanceof FeedFandomArticleItem;
    }

    @Nonnull
    @Override
    public BaseViewHolder createViewHolder(@Nonnull ViewGroup parent, @Nonnull LayoutInflater inflater) {
        final View view = inflater.inflate(R.layout.home_feed_item, parent, false);
        return new FandomArticleViewViewHolder(view);
    }

    protected class FandomArticleViewViewHolder extends FeedItemViewHolder<FeedFandomArticleItem> {

        public FandomArticleViewViewHolder(@Nonnull View itemView) {
            super(itemView, itemClickObserver);
        }

        @Override
        public void bind(@Nonnull FeedFandomArticleItem fandomArticle) {
            // The base bind goes first, so the published date below is the last text written to
            // creationDate.
            super.bind(fandomArticle);
            FeedFandomArticle item = fandomArticle.getFeedItem();

            String publishedDateFormat = itemView.getContext().getString(R.string.published_date);
            // Unlike discussion threads, there is no creation date fallback here. The modification
            // date alone is formatted as a relative time span and put into the published date
            // format.
            creationDate.setText(
                    String.format(
                            publishedDateFormat,
                            StringUtils.getRelativeTimeSpanString(itemView.getContext(), item.getModificationDate()))
            );
        }

        @Override
        public FeedItemType getFeedItemType() {
            return FeedItemType.FANDOM_ARTICLE;
        }

        @Override
        protected int getContentTypeStringRes() {
            return R.string.fandom_story;
        }
    }
}
