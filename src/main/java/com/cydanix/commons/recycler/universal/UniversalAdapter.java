package com.cydanix.commons.recycler.universal;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler adapter over items of any type: each item is drawn by the first {@link ViewHolderManager}
 * that matches it, and its holder is bound with the item's {@link ItemWrapper}.
 */
public class UniversalAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private final List<ViewHolderManager> managers;
    private final List<ItemWrapper<Object>> rows = new ArrayList<>();

    public UniversalAdapter(List<ViewHolderManager> managers) {
        this.managers = managers;
    }

    public void setItems(List<?> items) {
        rows.clear();
        for (Object item : items) {
            rows.add(new ItemWrapper<>(item, getManagerIndex(item)));
        }
        notifyDataSetChanged();
    }

    private int getManagerIndex(Object item) {
        for (int i = 0; i < managers.size(); i++) {
            if (managers.get(i).matches(item)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No view holder manager matches " + item);
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).getViewType();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return managers.get(viewType).createViewHolder(parent, LayoutInflater.from(parent.getContext()));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(rows.get(position));
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        holder.recycle();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
