/*
 * Adapts the discussions module's DiscussionAdViewHolder to the universal BaseViewHolder contract.
 * Bind unwraps the Ad from its ItemWrapper and hands its ad id, with the shared AdsProvider, to
 * the inner holder, and recycle is forwarded to it.
 */
package com.cydanix.singlewikia.ui.discussions;

import android.view.View;

import com.cydanix.commons.ads.AdsProvider;
import com.cydanix.commons.recycler.universal.BaseViewHolder;
import com.cydanix.commons.recycler.universal.ItemWrapper;
import com.cydanix.discussions.adapter.DiscussionAdViewHolder;
import com.cydanix.library.model.Ad;

public class UniversalDiscussionAdViewHolder extends BaseViewHolder<ItemWrapper<Ad>> {
    private final AdsProvider adsProvider;
    private final DiscussionAdViewHolder discussionAdViewHolder;

    public UniversalDiscussionAdViewHolder(View itemView, AdsProvider adsProvider, String discussionDomain) {
        super(itemView);
        this.adsProvider = adsProvider;
        // The inner holder works on the same item view, so both holders drive one layout.
        this.discussionAdViewHolder = new DiscussionAdViewHolder(itemView, discussionDomain);
    }

    @Override
    public void bind(ItemWrapper<Ad> itemWrapper) {
        discussionAdViewHolder.bind(adsProvider, itemWrapper.getItem().getAdId());
    }

    @Override
    public void recycle() {
        discussionAdViewHolder.recycle();
    }
}
