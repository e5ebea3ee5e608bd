/*
 * Adapter for a thread's posts in one list, items, where position 0 holds the Thread once
 * insertThread has put it there. The thread's card carries a load-older bar whose click asks
 * loadMoreInterface to fetch older replies. The caller brackets that fetch with
 * setLoadMoreBarToProgress and then either insertOlderPosts or setLoadMoreBarToRetryButton. Each
 * of these sets loadingOlder and redraws, and the bar is visible only while hasOlderData returns
 * true.
 */
package com.cydanix.discussions.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydanix.api.model.discussion.Post;
import com.cydanix.api.model.discussion.Thread;
import com.cydanix.commons.recycler.loadmore.BaseLoadMoreRecyclerAdapter;
import com.cydanix.discussions.R;

import java.util.List;

/**
 * A thread's screen: the thread at position 0, with the bar that loads older replies below it, then the replies
 * oldest first. Positions are those of {@link #getItems()}.
 */
public class PostListAdapter extends BaseLoadMoreRecyclerAdapter<Post> {

    public interface LoadMoreInterface {
        boolean hasOlderData();

        void onLoadMoreClicked();
    }

    private static final int VIEW_TYPE_REPLY = 0;
    private static final int VIEW_TYPE_THREAD = 1;

    private final LayoutInflater inflater;
    private final ThreadViewHolder.OnThreadOptionClickedListener optionListener;
    private final LoadMoreInterface loadMoreInterface;
    private boolean loggedIn;
    /**
     * True from setLoadMoreBarToProgress until insertOlderPosts or the retry call. While it is
     * true, the bar shows progress and ignores clicks, so only one fetch is started at a time.
     */
    private boolean loadingOlder;

    public PostListAdapter(Context context, ThreadViewHolder.OnThreadOptionClickedListener optionListener,
                           LoadMoreInterface loadMoreInterface, boolean loggedIn) {
        this.inflater = LayoutInflater.from(context);
        this.optionListener = optionListener;
        this.loadMoreInterface = loadMoreInterface;
        this.loggedIn = loggedIn;
    }

    public void insertThread(Thread thread) {
        // The thread goes ahead of any replies already added, and the whole list is redrawn
        // because every position shifts.
        items.add(0, thread);
        notifyDataSetChanged();
    }

    public void addAllItems(List<Post> posts) {
        addItems(posts);
    }

    /** Older replies go between the thread and the replies shown so far. */
    public void insertOlderPosts(List<Post> posts) {
        loadingOlder = false;
        // Inserts at index min(1, size): behind the thread when the list has items, or at 0 when
        // it is empty. With [thread, r5, r6] and older [r3, r4], the list becomes [thread, r3, r4,
        // r5, r6].
        items.addAll(Math.min(1, items.size()), posts);
        notifyDataSetChanged();
    }

    public List<Post> getItems() {
        return items;
    }

    public void setLoadMoreBarToProgress() {
        loadingOlder = true;
        // Row 0 holds the thread card with the bar, so only that row is rebound.
        notifyItemChanged(0);
    }

    public void setLoadMoreBarToRetryButton() {
        loadingOlder = false;
        notifyItemChanged(0);
    }

    public void setLoggedIn(boolean loggedIn) {
        if (this.loggedIn != loggedIn) {
            this.loggedIn = loggedIn;
            notifyDataSetChanged();
        }
    }

    @Override
    protected int getItemViewTypeAt(int position) {
        // Row 0 gets the thread type only when a Thread is actually there, so a list holding only
        // replies uses reply rows throughout.
        return position == 0 && items.get(0) instanceof Thread ? VIEW_TYPE_THREAD : VIEW_TYPE_REPLY;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Both types use the same card layout. The thread's card gets the bar appended as its last
        // child, and onBindItemViewHolder later finds it there by id.
        ViewGroup card = (ViewGroup) inflater.inflate(R.layout.thread_list_item, parent, false);
        if (viewType == VIEW_TYPE_THREAD) {
            View bar = inflater.inflate(R.layout.post_list_load_older, card, false);
            bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks made while a fetch is running are dropped.
                    if (!loadingOlder) {
                        loadMoreInterface.onLoadMoreClicked();
                    }
                }
            });
            card.addView(bar);
        }
        // The card's click listener is passed as null; only the option listener is given.
        return new ThreadViewHolder(card, null, optionListener);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ThreadViewHolder) holder).bind(items.get(position), loggedIn);
        // Only thread cards contain the bar, so reply rows find null and skip this block.
        View bar = holder.itemView.findViewById(R.id.load_older_bar);
        if (bar != null) {
            // With no older data the bar is removed from layout. Otherwise INVISIBLE rather than
            // GONE swaps the label and the progress while keeping the bar's height.
            bar.setVisibility(loadMoreInterface.hasOlderData() ? View.VISIBLE : View.GONE);
            bar.findViewById(R.id.load_older_replies).setVisibility(loadingOlder ? View.INVISIBLE : View.VISIBLE);
            bar.findViewById(R.id.load_older_progress).setVisibility(loadingOlder ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
