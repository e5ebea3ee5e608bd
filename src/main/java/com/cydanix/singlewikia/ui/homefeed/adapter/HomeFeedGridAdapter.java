/*
 * Fills a fixed grid layout with up to four featured cards, one per feed item, placed in the slots
 * first_item through fourth_item. Clicks on each slot container are mapped to click info holding
 * the item and its index, then sent to the given observer. Each subscription ends when its
 * container detaches from the window, so no explicit teardown call is needed.
 */
package com.cydanix.singlewikia.ui.homefeed.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.rxbinding.view.RxView;
import com.cydanix.api.model.homefeed.FeedItem;
import com.cydanix.library.ui.homefeed.FeedItemClickInfo;
import com.cydanix.singlewikia.R;

import java.util.List;

import rx.Observer;
import rx.Subscription;

public class HomeFeedGridAdapter {

    private final Context context;

    public HomeFeedGridAdapter(Context context) {
        this.context = context;
    }

    public void initViews(View containerView,
            List<FeedItem> feedItems,
            Observer<FeedItemClickInfo> clickObserver) {
        // A fifth item makes getItemContainer throw, after the first four slots have already been
        // filled.
        for (int i = 0; i < feedItems.size(); i++) {
            final FeedItem feedItem = feedItems.get(i);
            ViewGroup itemContainer = getItemContainer(containerView, i);
            HomeFeedFeaturedView itemView = new HomeFeedFeaturedView(context);
            itemView.setupItem(feedItem, false);
            itemContainer.addView(itemView);
            // Clicks are taken from the slot container, not from the card added into it.
            final Subscription clicksSubscription = RxView.clicks(itemContainer)
                    .map(HomeFeedAdapterUtils.toFeedItemClickInfo(feedItem, i))
                    .subscribe(clickObserver);

            itemContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // do nothing when view is attached to window
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Unsubscribing is skipped if it was already done; the listener stays
                    // registered, so a later detach repeats this check.
                    if (clicksSubscription != null && !clicksSubscription.isUnsubscribed()) {
                        clicksSubscription.unsubscribe();
                    }
                }
            });

        }
    }

    private ViewGroup getItemContainer(View parent, int index) {
        ViewGroup foundView;
        // Each index maps to exactly one slot id, and the lookup searches under the given parent
        // view.
        switch (index) {
            case 0:
                foundView = (ViewGroup) parent.findViewById(R.id.first_item);
                break;

            case 1:
                foundView = (ViewGroup) parent.findViewById(R.id.second_item);
                break;

            case 2:
                foundView = (ViewGroup) parent.findViewById(R.id.third_item);
                break;

            case 3:
                foundView = (ViewGroup) parent.findViewById(R.id.fourth_item);
                break;
            default:
                throw new IllegalStateException("Home grid can have only four elements.");
        }
        return foundView;
    }
}
