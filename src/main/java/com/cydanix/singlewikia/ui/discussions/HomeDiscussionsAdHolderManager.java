/*
 * Plugs ad rows into a universal recycler adapter. Items that are Ad instances match this manager.
 * Each holder it creates inflates the home discussions ad layout and wraps it in a
 * UniversalDiscussionAdViewHolder that shares one AdsProvider and one discussion domain.
 */
package com.cydanix.singlewikia.ui.discussions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydanix.commons.ads.AdsProvider;
import com.cydanix.commons.recycler.universal.BaseViewHolder;
import com.cydanix.commons.recycler.universal.ViewHolderManager;
import com.cydanix.library.model.Ad;
import com.cydanix.singlewikia.R;

public class HomeDiscussionsAdHolderManager implements ViewHolderManager {
    private final AdsProvider adsProvider;
    private final String discussionDomain;

    public HomeDiscussionsAdHolderManager(AdsProvider adsProvider, String discussionDomain) {
        this.adsProvider = adsProvider;
        this.discussionDomain = discussionDomain;
    }

    @Override
    public boolean matches(Object o) {
        // Matching is by type alone, so every Ad item in the list gets this holder whatever its ad
        // id.
        return o instanceof Ad;
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup viewGroup, LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.home_discussions_ad, viewGroup, false);

        return new UniversalDiscussionAdViewHolder(view, adsProvider, discussionDomain);
    }
}
