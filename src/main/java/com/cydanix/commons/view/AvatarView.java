/*
 * Square avatar image. setUpAvatarSize fixes one of the enum's dp sizes in pixels with centre
 * crop. loadAvatar loads the url with Glide or shows the placeholder colour when there is none.
 * recycle cancels the load and clears the image so that a reused view shows no old avatar.
 */
package com.cydanix.commons.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cydanix.commons.R;

/**
 * A user's round avatar in one of the fixed sizes; a placeholder shows while it loads or when the
 * user has none.
 */
public class AvatarView extends ImageView {

    public enum AvatarSize {
        MEDIUM_40_NO_BADGE(40),
        SMALL_30_NO_BADGE(30),
        SMALL_30(30);

        /**
         * Side of the square in dp; two of the sizes share 30.
         */
        private final int sizeDp;

        AvatarSize(int sizeDp) {
            this.sizeDp = sizeDp;
        }
    }

    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUpAvatarSize(AvatarSize avatarSize, boolean clickable) {
        // Converts dp to pixels: 40dp at density 2 gives 80. The cast truncates any fraction.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, avatarSize.sizeDp,
                getResources().getDisplayMetrics());
        ViewGroup.LayoutParams params = getLayoutParams();
        // A view that has not yet been added to a parent may have no layout params, so new ones
        // are made. Otherwise the existing params are changed in place and a new layout is
        // requested so the change takes effect.
        if (params == null) {
            setLayoutParams(new ViewGroup.LayoutParams(size, size));
        } else {
            params.width = size;
            params.height = size;
            requestLayout();
        }
        setScaleType(ScaleType.CENTER_CROP);
        setClickable(clickable);
    }

    /**
     * @param withPlaceholder whether the default avatar shows while loading and for a null url
     */
    public void loadAvatar(@Nullable String url, boolean withPlaceholder) {
        if (url == null) {
            // A null url shows the placeholder colour whatever withPlaceholder says, and no Glide
            // request is started.
            setImageResource(R.color.wikia_color_3);
            return;
        }
        if (withPlaceholder) {
            Glide.with(getContext()).load(url).placeholder(R.color.wikia_color_3).centerCrop().into(this);
        } else {
            Glide.with(getContext()).load(url).centerCrop().into(this);
        }
    }

    public void setUpAndLoadAvatar(@Nullable String url, AvatarSize avatarSize, boolean clickable,
                                   boolean withPlaceholder) {
        setUpAvatarSize(avatarSize, clickable);
        loadAvatar(url, withPlaceholder);
    }

    public void recycle() {
        // Cancels any Glide request for this view before clearing the image, so a late result
        // cannot appear on a reused view.
        Glide.clear(this);
        setImageDrawable(null);
    }
}
