/*
 * Supplies a pager with one featured view per feed item and forwards each page's clicks to one
 * shared observer. The clicks are mapped to click info carrying the item and its position. Pages
 * are built in instantiateItem and torn down in destroyItem. Both share the position-indexed
 * subscription array, so a page's click stream ends when the pager discards that page.
 */
package com.cydanix.singlewikia.ui.homefeed.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.rxbinding.view.RxView;
import com.cydanix.api.model.homefeed.FeedItem;
import com.cydanix.library.ui.homefeed.FeedItemClickInfo;

import java.util.List;

import rx.Observer;
import rx.Subscription;

public class HomeFeedCarouselAdapter extends PagerAdapter {

    private final List<FeedItem> feedItems;
    /**
     * One slot per item, sized from the list at construction, so positions passed in must stay
     * below that size.
     */
    private final Subscription[] clicksSubscriptions;
    private final Context context;
    private final Observer<FeedItemClickInfo> heroItemClickObserver;

    public HomeFeedCarouselAdapter(Context context,
            List<FeedItem> feedItems,
            Observer<FeedItemClickInfo> heroItemClickObserver) {
        this.feedItems = feedItems;
        this.context = context;
        this.heroItemClickObserver = heroItemClickObserver;
        this.clicksSubscriptions = new Subscription[feedItems.size()];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final HomeFeedFeaturedView featuredView = new HomeFeedFeaturedView(context);
        featuredView.setupItem(feedItems.get(position), true);
        container.addView(featuredView);
        clicksSubscriptions[position] = RxView.clicks(featuredView)
                .map(HomeFeedAdapterUtils.toFeedItemClickInfo(feedItems.get(position), position))
                .subscribe(heroItemClickObserver);
        return featuredView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The slot stays null until instantiateItem fills it, and the check guards that empty
        // slot.
        final Subscription itemClickSubscription = clicksSubscriptions[position];
        if (itemClickSubscription != null && !itemClickSubscription.isUnsubscribed()) {
            itemClickSubscription.unsubscribe();
        }
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return feedItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }
}
