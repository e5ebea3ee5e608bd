/*
 * Shared view holder for home feed cards. The constructor looks up every card view once, and bind
 * fills them from the item's FeedItem, showing or hiding the title, description, divider, image
 * area and profile block according to which data is present. Subclasses supply the item type and
 * label resource, may override loadImage, shouldBindProfileData and bind, and must call super.bind
 * because it is marked CallSuper. Taps on the card, the share and discussion buttons and the
 * avatar become FeedItemClickInfo values pushed to itemClickObserver. Subscriptions made in bind
 * accumulate in one CompositeSubscription, which onViewRecycled clears along with the pending
 * Glide request.
 */
package com.cydanix.singlewikia.ui.homefeed.adapter;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.appunite.rx.android.adapter.ViewHolderManager;
import com.bumptech.glide.Glide;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.jakewharton.rxbinding.view.RxView;
import com.cydanix.api.model.homefeed.FeedItem;
import com.cydanix.commons.utils.TabletUtils;
import com.cydanix.commons.view.AvatarView;
import com.cydanix.commons.view.FixedAspectRatioImageView;
import com.cydanix.commons.view.MaskImageView;
import com.cydanix.library.ui.homefeed.FeedItemClickInfo;
import com.cydanix.library.ui.homefeed.FeedItemType;
import com.cydanix.library.ui.homefeed.adapter.BaseFeedItem;
import com.cydanix.singlewikia.R;

import org.jetbrains.annotations.NotNull;

import rx.Observer;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public abstract class FeedItemViewHolder<ItemT extends BaseFeedItem>
        extends ViewHolderManager.BaseViewHolder<ItemT> {

    private final FrameLayout card;
    private final MaskImageView overflowButton;
    /**
     * Protected so subclasses can set its aspect ratio and load into it with their own image
     * requests.
     */
    protected final FixedAspectRatioImageView image;
    private final FrameLayout imageWithForeground;
    private final TextView contentType;
    protected final TextView title;
    protected final View bottomDivider;
    protected final TextView description;
    private final AvatarView creatorAvatar;
    /**
     * Protected because subclasses write into these after super.bind: dates into creationDate and,
     * for images, the related-article link into creatorName.
     */
    protected final TextView creatorName;
    protected final TextView creationDate;
    private final ImageView shareButton;
    private final ImageView startDiscussionButton;
    /**
     * Holds every click subscription added by bind and bindProfile for the current item; it is
     * emptied in onViewRecycled so a reused holder stops reporting clicks for its old item.
     */
    private final CompositeSubscription subscription;

    @NotNull
    private final Observer<FeedItemClickInfo> itemClickObserver;

    public FeedItemViewHolder(@NotNull final View itemView,
                              @NotNull Observer<FeedItemClickInfo> itemClickObserver) {
        super(itemView);
        this.card = (FrameLayout) itemView.findViewById(R.id.feed_item_card);
        this.overflowButton = (MaskImageView) itemView.findViewById(R.id.overflow_button);
        this.image = (FixedAspectRatioImageView) itemView.findViewById(R.id.content_image);
        this.imageWithForeground = (FrameLayout) itemView.findViewById(R.id.content_image_with_foreground);
        this.contentType = (TextView) itemView.findViewById(R.id.content_type_label);
        this.title = (TextView) itemView.findViewById(R.id.content_title);
        this.bottomDivider = itemView.findViewById(R.id.bottom_divider);
        this.description = (TextView) itemView.findViewById(R.id.content_description);
        creatorAvatar = (AvatarView) itemView.findViewById(R.id.content_creator_avatar);
        creatorName = (TextView) itemView.findViewById(R.id.content_creator);
        creationDate = (TextView) itemView.findViewById(R.id.content_creation_date);
        shareButton = (ImageView) itemView.findViewById(R.id.content_share);
        startDiscussionButton = (ImageView) itemView.findViewById(R.id.content_start_discussion);
        this.subscription = new CompositeSubscription();

        // Fails at construction with a NullPointerException rather than at the first click.
        this.itemClickObserver = Preconditions.checkNotNull(itemClickObserver);

        // Avatar size is chosen once per holder: 40 in tablet mode and 30 otherwise, both without
        // a badge.
        creatorAvatar.setUpAvatarSize(
                TabletUtils.isInTabletMode(itemView.getContext()) ? AvatarView.AvatarSize.MEDIUM_40_NO_BADGE
                        : AvatarView.AvatarSize.SMALL_30_NO_BADGE,
                false
        );
    }

    @CallSuper
    @Override
    public void bind(@NotNull ItemT item) {
        FeedItem feedItem = item.getFeedItem();
        // An image counts as present only when the URL is non-null and non-empty; this flag drives
        // the header colours and the visibility of the image area.
        final boolean hasImage = !Strings.isNullOrEmpty(feedItem.getImageUrl());

        setHeaderType(itemView.getContext(), hasImage);
        // Runs regardless of hasImage; when there is no image, setHeaderType has just hidden the
        // enclosing image container.
        loadImage(itemView.getContext(), item);

        contentType.setText(getContentTypeStringRes());

        if (Strings.isNullOrEmpty(feedItem.getTitle())) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(feedItem.getTitle());
        }

        // The divider is hidden only when both the title and the description are empty, as on an
        // image-only card; either one alone keeps it.
        final boolean noTextAvailable = Strings.isNullOrEmpty(feedItem.getTitle()) &&
                Strings.isNullOrEmpty(feedItem.getDescription());

        if (Strings.isNullOrEmpty(feedItem.getDescription())) {
            description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
            description.setText(feedItem.getDescription());
        }

        if (noTextAvailable) {
            bottomDivider.setVisibility(View.GONE);
        } else {
            bottomDivider.setVisibility(View.VISIBLE);
        }

        // Avatar and date are hidden together; creatorName is cleared so a reused holder does not
        // show the previous username, and subclasses may fill it after this.
        if (shouldBindProfileData(feedItem)) {
            creatorAvatar.setVisibility(View.VISIBLE);
            creationDate.setVisibility(View.VISIBLE);
            bindProfile(feedItem);
        } else {
            creatorAvatar.setVisibility(View.GONE);
            creationDate.setVisibility(View.GONE);
            creatorName.setText(null);
        }

        // Each click stream maps to a FeedItemClickInfo carrying this bind's feedItem and the
        // click type. Because these are added on every bind, clearing them in onViewRecycled is
        // what stops old subscriptions from piling up.
        subscription.addAll(
                RxView.clicks(card)
                        .map(toFeedItemClickInfo(feedItem, FeedItemClickInfo.Type.ITEM))
                        .subscribe(itemClickObserver),
                RxView.clicks(shareButton)
                        .map(toFeedItemClickInfo(feedItem, FeedItemClickInfo.Type.SHARE))
                        .subscribe(itemClickObserver),
                RxView.clicks(startDiscussionButton)
                        .map(toFeedItemClickInfo(feedItem, FeedItemClickInfo.Type.DISCUSSION))
                        .subscribe(itemClickObserver)
        );
    }

    /**
     * Default rule for showing the avatar, date and username. bindProfile dereferences
     * getProfileData, so an override must not return true when it is null.
     */
    protected boolean shouldBindProfileData(FeedItem feedItem) {
        return feedItem.getProfileData() != null;
    }

    /**
     * Loads the avatar, wires avatar touches to a PROFILE click and writes the username into
     * creatorName.
     */
    private void bindProfile(final FeedItem feedItem) {
        creatorAvatar.loadAvatar(feedItem.getProfileData().getAvatarUrl(), true);

        // A fresh subject per bind, fed from the touch listener. Only ACTION_DOWN emits, so one
        // tap yields one PROFILE click rather than one per motion event.
        final PublishSubject<Void> creatorAvatarClickSubject = PublishSubject.create();
        creatorAvatar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    creatorAvatarClickSubject.onNext(null);
                }

                // do not consume event
                return false;
            }
        });

        subscription.add(creatorAvatarClickSubject
                .map(toFeedItemClickInfo(feedItem, FeedItemClickInfo.Type.PROFILE))
                .subscribe(itemClickObserver));

        creatorName.setText(feedItem.getProfileData().getUsername());
    }

    /**
     * The item type and adapter position are read when the click happens, not when the mapper is
     * built, so the reported position follows later moves of the holder. The FeedItem, by
     * contrast, is the one captured at bind time.
     */
    private Func1<Void, FeedItemClickInfo> toFeedItemClickInfo(final FeedItem feedItem,
                                                               final FeedItemClickInfo.Type clickType) {
        return new Func1<Void, FeedItemClickInfo>() {
            @Override
            public FeedItemClickInfo call(Void aVoid) {
                return new FeedItemClickInfo(
                        getFeedItemType(), getAdapterPosition(), feedItem, clickType);
            }
        };
    }

    /**
     * Identifies the card kind in every FeedItemClickInfo this holder emits.
     */
    public abstract FeedItemType getFeedItemType();

    /**
     * Clears click subscriptions only when some exist, then cancels the image request so a late
     * load cannot land in a recycled view.
     */
    @Override
    public void onViewRecycled() {
        super.onViewRecycled();

        if (subscription != null && subscription.hasSubscriptions()) {
            subscription.clear();
        }
        Glide.clear(image);
    }

    /**
     * Switches the header between two styles. Over an image, the overflow mask and label are
     * white, use a white ripple, and the label gets a content_margin bottom margin. Without an
     * image, they use grey colours and a plain ripple, the margin is zero and the image area is
     * gone.
     */
    private void setHeaderType(Context context, boolean hasImage) {
        overflowButton.setMaskColor(
                ContextCompat.getColor(
                        itemView.getContext(), hasImage
                                ? R.color.white
                                : R.color.wikia_color_5));

        overflowButton.setBackgroundResource(
                hasImage
                        ? R.drawable.white_ripple_circle_selector
                        : R.drawable.ripple_circle_selector);

        contentType.setTextColor(ContextCompat.getColor(
                itemView.getContext(), !hasImage
                        ? R.color.wikia_color_6
                        : R.color.white));

        imageWithForeground.setVisibility(
                hasImage ? View.VISIBLE : View.GONE);

        FrameLayout.LayoutParams contentTypeParams = (FrameLayout.LayoutParams)
                contentType.getLayoutParams();
        int contentMarginDimen = context.getResources().getDimensionPixelSize(R.dimen.content_margin);
        contentTypeParams.bottomMargin =
                hasImage ? contentMarginDimen : 0;
    }

    /**
     * Default loading uses the plain URL, a grey placeholder and a center crop that fills the
     * view; subclasses override it for other sizing.
     */
    protected void loadImage(Context context, ItemT item) {
        Glide.with(context)
                .load(item.getFeedItem().getImageUrl())
                .placeholder(R.color.wikia_color_2)
                .centerCrop()
                .into(image);

    }

    /**
     * String resource for the content-type label set on every bind.
     */
    @StringRes
    protected abstract int getContentTypeStringRes();

    /**
     * Forwards to the fixed-aspect view; FeedImageHolderManager calls it before super.bind so the
     * ratio is in place before loading.
     */
    protected void setImageAspectRatio(float aspectRatio) {
        image.setAspectRatio(aspectRatio);
    }
}
