/*
 * Abstract Facebook-styled variant of LoginFragment. It inflates the Facebook login layout, fills
 * the subtitle from the resource id that each subclass supplies, gives the large button a Facebook
 * background, and uses Facebook blue for links.
 */
package com.cydanix.library.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydanix.library.R;

/**
 * A Facebook login and registration fragment.
 */
public abstract class FbLoginFragment extends LoginFragment {

    protected TextView mFbTitle;
    protected TextView mFbSubtitle;
    /**
     * Subclasses return the string resource shown under the Facebook title.
     */
    @StringRes
    protected abstract int getSubtitleResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_fb_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The base class setup runs first, and largeButton is restyled only after it.
        super.onViewCreated(view, savedInstanceState);

        mFbTitle = (TextView) view.findViewById(R.id.fb_title);
        mFbSubtitle = (TextView) view.findViewById(R.id.fb_subtitle);
        mFbSubtitle.setText(getSubtitleResId());
        largeButton.setBackgroundResource(R.drawable.button_facebook_background);
    }

    @Override
    protected int getLinkColor() {
        // Replaces the base link colour with the Facebook blue colour resource.
        return getResources().getColor(R.color.facebook_blue);
    }

}
