package com.cydanix.commons.recycler.loadmore;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydanix.commons.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items with, while a further page loads, a progress row below them. Subclasses may show other rows
 * among the items: they then override {@link #getContentRowCount()} and take positions as rows.
 */
public abstract class BaseLoadMoreRecyclerAdapter<ItemT> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int VIEW_TYPE_LOAD_MORE = -1;

    protected final List<ItemT> items = new ArrayList<>();
    private boolean hasMoreProgress;
    private boolean hasError;

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    protected int getItemViewTypeAt(int position) {
        return 0;
    }

    /** The rows above the progress row. */
    protected int getContentRowCount() {
        return items.size();
    }

    public ItemT getItem(int position) {
        return items.get(position);
    }

    public int getSize() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void addItems(List<ItemT> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void replaceItem(int position, ItemT item) {
        items.set(position, item);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setHasMoreProgress(boolean hasMoreProgress) {
        if (this.hasMoreProgress != hasMoreProgress) {
            this.hasMoreProgress = hasMoreProgress;
            notifyDataSetChanged();
        }
    }

    /** A failed further page; no progress row is shown meanwhile. */
    public void setHasError(boolean hasError) {
        this.hasError = hasError;
        notifyDataSetChanged();
    }

    private boolean hasLoadMoreRow() {
        return hasMoreProgress && !hasError;
    }

    @Override
    public int getItemCount() {
        return getContentRowCount() + (hasLoadMoreRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == getContentRowCount() ? VIEW_TYPE_LOAD_MORE : getItemViewTypeAt(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < getContentRowCount()) {
            onBindItemViewHolder(holder, position);
        }
    }
}
