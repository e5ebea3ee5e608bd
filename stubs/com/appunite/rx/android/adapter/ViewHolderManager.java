// Stand-in for the appunite rx-android adapter library (not served by any registry): makes the view holders of the items it matches.
package com.appunite.rx.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import javax.annotation.Nonnull;

public interface ViewHolderManager {

    boolean matches(@Nonnull BaseAdapterItem baseAdapterItem);

    @Nonnull
    BaseViewHolder createViewHolder(@Nonnull ViewGroup parent, @Nonnull LayoutInflater inflater);

    abstract class BaseViewHolder<T extends BaseAdapterItem> extends RecyclerView.ViewHolder {

        public BaseViewHolder(@Nonnull View itemView) {
            super(itemView);
        }

        public abstract void bind(@Nonnull T item);

        public void onViewRecycled() {
        }
    }
}
