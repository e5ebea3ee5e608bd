/*
 * Renders discussion thread entries of the home feed on the shared feed item card. The manager
 * matches FeedDiscussionThreadItem entries and gives each holder the click observer from the base
 * class. Binding lets the generic FeedItemViewHolder fill the common fields first. It then
 * rewrites the date line as a posted date followed by the thread's category, with the category
 * name colored.
 */
package com.cydanix.singlewikia.ui.homefeed.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.cydanix.api.model.homefeed.FeedDiscussionThread;
import com.cydanix.commons.utils.StringUtils;
import com.cydanix.library.ui.homefeed.FeedItemClickInfo;
import com.cydanix.library.ui.homefeed.FeedItemType;
import com.cydanix.library.ui.homefeed.adapter.FeedDiscussionThreadItem;
import com.cydanix.singlewikia.R;

import org.jetbrains.annotations.NotNull;

import rx.Observer;

public class FeedDiscussionThreadHolderManager extends BaseFeedItemHolderManager {

    public FeedDiscussionThreadHolderManager(@NotNull Observer<FeedItemClickInfo> itemClickObserver) {
        super(itemClickObserver);
    }

    @Override
    public boolean matches(@NotNull BaseAdapterItem baseAdapterItem) {
        return baseAdapterItem instanceof FeedDiscussionThreadItem;
    }

    @NotNull
    @Override
    public BaseViewHolder createViewHolder(@NotNull ViewGroup parent, @NotNull LayoutInflater inflater) {
        final View view = inflater.inflate(R.layout.home_feed_item, parent, false);
        return new FeedDiscussionThreadViewViewHolder(view);
    }

    protected class FeedDiscussionThreadViewViewHolder extends FeedItemViewHolder<FeedDiscussionThreadItem> {
        private static final String DATE_CATEGORY_SEPARATOR = " ";

        public FeedDiscussionThreadViewViewHolder(@NotNull View itemView) {
            super(itemView, itemClickObserver);
        }

        @Override
        public void bind(@NotNull FeedDiscussionThreadItem feedDiscussionThreadItem) {
            // The base bind runs first, so the setText calls below overwrite anything it wrote to
            // creationDate.
            super.bind(feedDiscussionThreadItem);
            FeedDiscussionThread item = feedDiscussionThreadItem.getFeedItem();

            Context context = itemView.getContext();

            String postedDateFormat = context.getString(R.string.posted_date);
            // A thread without a creation date falls back to its modification date. Either way the
            // relative time span is put into the posted date format string.
            if (item.getCreationDate() != null) {
                creationDate.setText(
                        String.format(postedDateFormat, StringUtils.getRelativeTimeSpanString(context, item.getCreationDate()))
                );
            } else {
                creationDate.setText(
                        String.format(postedDateFormat, StringUtils.getRelativeTimeSpanString(context, item.getModificationDate()))
                );
            }

            int category_color = ContextCompat.getColor(context, R.color.active_element);
            String category = item.getCategory();
            // The category is placed into a localized format string, so its offset is found by
            // searching the finished text rather than assumed to be at the start.
            String categoryText = context.getString(R.string.category_in_prefix, category);

            SpannableString categoryStyled = new SpannableString(categoryText);
            // For a text such as "in Lore" with category "Lore", start is 3 and the span covers
            // offsets 3 to 7, with the end exclusive.
            int start = categoryText.indexOf(category);

            categoryStyled.setSpan(
                    new ForegroundColorSpan(category_color),
                    start,
                    start + category.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            );

            // append keeps the styled span, whereas joining plain strings would drop the color.
            creationDate.append(DATE_CATEGORY_SEPARATOR);
            creationDate.append(categoryStyled);
        }

        @Override
        public FeedItemType getFeedItemType() {
            return FeedItemType.DISCUSSION_THREAD;
        }

        @Override
        protected int getContentTypeStringRes() {
            return R.string.recent_discussion;
        }
    }
}
