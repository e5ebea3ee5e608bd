/*
 * Binds video feed cards. The manager claims FeedVideoItem adapter items, inflates the shared card
 * layout and wraps it in a holder that adds a play icon and a duration badge. Binding runs the
 * shared card logic first, then shows the shortened duration when one is present and fills in the
 * upload date. Clicks and image loading come unchanged from FeedItemViewHolder.
 */
package com.cydanix.singlewikia.ui.homefeed.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.appunite.rx.android.adapter.ViewHolderManager;
import com.cydanix.api.model.homefeed.FeedVideo;
import com.cydanix.commons.utils.StringUtils;
import com.cydanix.library.ui.homefeed.FeedItemClickInfo;
import com.cydanix.library.ui.homefeed.FeedItemType;
import com.cydanix.library.ui.homefeed.adapter.FeedVideoItem;
import com.cydanix.singlewikia.R;

import javax.annotation.Nonnull;

import org.jetbrains.annotations.NotNull;

import rx.Observer;

public class FeedVideoHolderManager extends BaseFeedItemHolderManager {

    public FeedVideoHolderManager(@NotNull Observer<FeedItemClickInfo> itemClickObserver) {
        super(itemClickObserver);
    }

    @Override
    public boolean matches(@Nonnull BaseAdapterItem baseAdapterItem) {
        return baseAdapterItem instanceof FeedVideoItem;
    }

    @Override
    @Nonnull
    public ViewHolderManager.BaseViewHolder createViewHolder(@Nonnull ViewGroup viewGroup, @Nonnull LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.home_feed_item, viewGroup, false);
        return new FeedVideoViewViewHolder(view);
    }

    protected class FeedVideoViewViewHolder extends FeedItemViewHolder<FeedVideoItem> {

        /**
         * The play icon is made visible once in the constructor, and bind never changes it, so
         * every card of this holder shows it.
         */
        private final View playIcon;
        private final TextView durationView;

        public FeedVideoViewViewHolder(@Nonnull View view) {
            super(view, itemClickObserver);
            playIcon = view.findViewById(R.id.play_video_icon);
            durationView = (TextView) view.findViewById(R.id.video_duration);
            playIcon.setVisibility(View.VISIBLE);
        }

        @Override
        public void bind(@Nonnull FeedVideoItem feedItem) {
            super.bind(feedItem);

            FeedVideo feedVideo = feedItem.getFeedItem();

            // A null or empty duration hides the badge; otherwise the raw value passes through
            // StringUtils.shortenVideoDuration before display.
            if (!TextUtils.isEmpty(feedVideo.getDuration())) {
                durationView.setVisibility(View.VISIBLE);
                String durationParsed = StringUtils.shortenVideoDuration(feedVideo.getDuration());
                durationView.setText(durationParsed);
            } else {
                durationView.setVisibility(View.GONE);
            }

            // The date line is filled after super.bind, which has already decided its visibility;
            // without profile data the text is set but stays hidden.
            String uploadedDatePattern = itemView.getContext().getString(R.string.uploaded_date);
            creationDate.setText(String.format(uploadedDatePattern,
                    StringUtils.getRelativeTimeSpanString(itemView.getContext(), feedVideo.getModificationDate())));
        }

        /**
         * Type code reported in click info for this card kind, paired with the trending_video
         * label.
         */
        @Override
        public FeedItemType getFeedItemType() {

            return FeedItemType.WIKI_VIDEO;
        }

        @Override
        protected int getContentTypeStringRes() {
            return R.string.trending_video;
        }
    }
}
