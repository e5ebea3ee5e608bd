/*
 * Keeps a separate rows list built from items, and rebuilds it when threads are added, removed or
 * cleared and when the guidelines card is closed. Every position passed to getItem, replaceItem,
 * removeItem and the lookups indexes rows, not items. Ad rows hold slot numbers, and adIds
 * remembers which ad each slot shows so that rebinding a slot asks the provider for the same ad.
 * The guidelines card and the empty row are added only after addItems has marked the list loaded.
 */
package com.cydanix.discussions.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydanix.api.model.discussion.Thread;
import com.cydanix.commons.ads.AdPreferences;
import com.cydanix.commons.ads.AdsProvider;
import com.cydanix.commons.ads.AdsProviderFactory;
import com.cydanix.commons.recycler.loadmore.BaseLoadMoreRecyclerAdapter;
import com.cydanix.discussions.R;
import com.cydanix.discussions.utils.DiscussionsUtils;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rows of a thread list: the community guidelines card (until closed), the threads with native ads among them
 * (from the ads' start position, then every so many rows), and a row to start a thread when a loaded list has
 * none. Every position taken or given here is a row's position in the list.
 */
public class ThreadListAdapter extends BaseLoadMoreRecyclerAdapter<Thread> {

    private static final int TYPE_THREAD = 0;
    private static final int TYPE_GUIDELINES = 1;
    private static final int TYPE_AD = 2;
    private static final int TYPE_EMPTY = 3;

    /**
     * Markers are compared by identity, so no thread or ad slot can be mistaken for them.
     */
    private static final Object GUIDELINES = new Object();
    private static final Object EMPTY = new Object();

    private final Context context;
    private final ThreadViewHolder.OnThreadClickedListener threadClickedListener;
    private final ThreadViewHolder.OnThreadOptionClickedListener optionClickedListener;
    private final ThreadListEmptyViewHolder.OnNewThreadClickListener newThreadClickListener;
    private final String discussionDomain;
    /**
     * Supplies the ads' start row and frequency, which are read again on every rebuild.
     */
    private final AdPreferences adPreferences;
    /** Threads, ad slots (their numbers) and the markers above, in list order. */
    private final List<Object> rows = new ArrayList<>();
    /** Ad slot to the id of the ad it shows, so that a slot keeps its ad. */
    private final Map<Integer, String> adIds = new HashMap<>();
    /**
     * Replaced on every rebuild and null before the first one, which unregisterNativeAds checks
     * for.
     */
    private AdsProvider adsProvider;
    private boolean loggedIn;
    /**
     * Set true by addItems and false by clearItems; it controls whether the guidelines card and
     * the empty row can appear.
     */
    private boolean loaded;
    /**
     * Read once from the stored setting in the constructor; afterwards only
     * notifyCommunityGuidelinesClosed changes it.
     */
    private boolean showGuidelines;

    public ThreadListAdapter(Context context, ThreadViewHolder.OnThreadClickedListener threadClickedListener,
                             ThreadViewHolder.OnThreadOptionClickedListener optionClickedListener,
                             ThreadListEmptyViewHolder.OnNewThreadClickListener newThreadClickListener,
                             String discussionDomain, boolean loggedIn) {
        this.context = context;
        this.threadClickedListener = threadClickedListener;
        this.optionClickedListener = optionClickedListener;
        this.newThreadClickListener = newThreadClickListener;
        this.discussionDomain = discussionDomain;
        this.loggedIn = loggedIn;
        adPreferences = new AdPreferences(context);
        showGuidelines = DiscussionsUtils.isShowCommunityGuidelines(context);
    }

    private void rebuild() {
        // The provider is fetched again on each rebuild. Getting EMPTY_ADS_PROVIDER turns off ad
        // rows for this build.
        adsProvider = AdsProviderFactory.getThreadsAdsProvider(context);
        final boolean ads = adsProvider != AdsProviderFactory.EMPTY_ADS_PROVIDER;
        final int start = adPreferences.getThreadsAdStartPosition();
        final int frequency = adPreferences.getThreadsAdFrequency();
        rows.clear();
        if (loaded && showGuidelines) {
            rows.add(GUIDELINES);
        }
        int adSlot = 0;
        for (Thread thread : items) {
            // contentRow counts the rows added so far without the guidelines card, ads included.
            // With start 2 and frequency 3, ads land at content rows 2, 5, 8, with two threads
            // between them. A frequency of 0 throws ArithmeticException once contentRow reaches
            // start.
            final int contentRow = rows.size() - (loaded && showGuidelines ? 1 : 0);
            if (ads && contentRow >= start && (contentRow - start) % frequency == 0) {
                // Slots are numbered 0, 1, 2 in list order, so slot n always names the n-th ad row
                // and keeps its ad through adIds across rebuilds.
                rows.add(adSlot++);
            }
            rows.add(thread);
        }
        // The empty row appears only after a load that returned no threads, not while the first
        // load is pending.
        if (loaded && items.isEmpty()) {
            rows.add(EMPTY);
        }
        notifyDataSetChanged();
    }

    @Override
    protected int getContentRowCount() {
        return rows.size();
    }

    @Override
    protected int getItemViewTypeAt(int position) {
        final Object row = rows.get(position);
        // The markers are checked by identity first, then Integer marks an ad slot; any other row
        // is a thread.
        return row == GUIDELINES ? TYPE_GUIDELINES : row == EMPTY ? TYPE_EMPTY : row instanceof Integer ? TYPE_AD : TYPE_THREAD;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_GUIDELINES:
                final View guidelines = inflater.inflate(R.layout.thread_list_guidelines, parent, false);
                guidelines.findViewById(R.id.guidelines_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The card stays in the list until notifyCommunityGuidelinesClosed sets
                        // showGuidelines to false and rebuilds.
                        DiscussionsUtils.closeCommunityGuidelines(context);
                    }
                });
                // Plain holder, since the guidelines card has nothing to bind.
                return new RecyclerView.ViewHolder(guidelines) {
                };
            case TYPE_AD:
                return new DiscussionAdViewHolder(inflater.inflate(R.layout.thread_list_ad, parent, false), discussionDomain);
            case TYPE_EMPTY:
                return new ThreadListEmptyViewHolder(inflater.inflate(R.layout.thread_list_empty, parent, false),
                        newThreadClickListener);
            default:
                return new ThreadViewHolder(inflater.inflate(R.layout.thread_list_item, parent, false),
                        threadClickedListener, optionClickedListener);
        }
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Guidelines and empty rows need no binding.
        if (holder instanceof ThreadViewHolder) {
            ((ThreadViewHolder) holder).bind(getItem(position), loggedIn);
        } else if (holder instanceof DiscussionAdViewHolder) {
            final Integer slot = (Integer) rows.get(position);
            // A slot with no stored id passes null here. The id of any returned ad is stored, so
            // later binds of this slot ask for that same ad.
            final NativeAd ad = adsProvider.getAdByIdOrNext(adIds.get(slot));
            if (ad != null) {
                adIds.put(slot, ad.getId());
            }
            ((DiscussionAdViewHolder) holder).bind(adsProvider, ad == null ? null : ad.getId());
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Ad holders are released through their own recycle(); other holders need nothing.
        if (holder instanceof DiscussionAdViewHolder) {
            ((DiscussionAdViewHolder) holder).recycle();
        }
    }

    /** The rows (threads and the rows among them), as every position here is a row's. */
    @Override
    public int getSize() {
        return rows.size();
    }

    @Override
    public Thread getItem(int position) {
        // The cast holds only at a thread row; the ThreadViewHolder branch of onBindItemViewHolder
        // calls it only for those rows.
        return (Thread) rows.get(position);
    }

    @Override
    public void addItems(List<Thread> newItems) {
        // New threads are appended and the list is marked loaded. The rebuild then places ads and
        // markers around all threads.
        items.addAll(newItems);
        loaded = true;
        rebuild();
    }

    @Override
    public void replaceItem(int position, Thread thread) {
        // Swaps the thread in both lists without a rebuild or a change notification, so row
        // positions stay the same. items.indexOf uses Thread's equals, and the position must point
        // at a thread row.
        items.set(items.indexOf(rows.get(position)), thread);
        rows.set(position, thread);
    }

    @Override
    public void removeItem(int position) {
        // Removes the thread by object from items and rebuilds, so every later row, ads included,
        // moves up by one.
        items.remove(rows.get(position));
        rebuild();
    }

    @Override
    public void clearItems() {
        items.clear();
        // Returns the adapter to the unloaded state, so the rebuild adds neither the guidelines
        // card nor the empty row.
        loaded = false;
        rebuild();
    }

    /**
     * Returns the row index, counting ad and guidelines rows, or -1 when no thread has that post
     * id.
     */
    public int getThreadPositionInViewByPostId(String postId) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof Thread && ((Thread) rows.get(i)).getPostId().equals(postId)) {
                return i;
            }
        }
        return -1;
    }

    public int getThreadPositionInAdapterByPostId(String postId) {
        // Row positions serve both as view and adapter positions, so this gives the same result.
        return getThreadPositionInViewByPostId(postId);
    }

    public int getThreadPositionInAdapterByThreadId(String threadId) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof Thread && ((Thread) rows.get(i)).getThreadId().equals(threadId)) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasOnlyEmptyThreadItem() {
        // True exactly when rebuild adds the empty row.
        return loaded && items.isEmpty();
    }

    public void setLoggedIn(boolean loggedIn) {
        if (this.loggedIn != loggedIn) {
            this.loggedIn = loggedIn;
            // The rows stay the same; bound threads are redrawn with the new login state.
            notifyDataSetChanged();
        }
    }

    public void notifyCommunityGuidelinesClosed() {
        showGuidelines = false;
        rebuild();
    }

    public void unregisterNativeAds() {
        // Null until the first rebuild, so there are no ads to unregister before then.
        if (adsProvider != null) {
            adsProvider.unregisterAds();
        }
    }
}
