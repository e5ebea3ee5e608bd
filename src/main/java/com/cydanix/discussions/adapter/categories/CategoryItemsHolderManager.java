/*
 * Shows the categories of one site as selectable pills in a list adapter. The adapter asks matches
 * to find the items this manager handles, createViewHolder inflates the pill, and bind shows the
 * category's name and selected state. A tap calls CategoryManager to toggle the category for the
 * site given at construction; the pill's look changes only when it is bound again with the new
 * state.
 */
package com.cydanix.discussions.adapter.categories;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.appunite.rx.android.adapter.ViewHolderManager;
import com.cydanix.discussions.R;
import com.cydanix.discussions.java.categories.CategoryItem;
import com.cydanix.discussions.java.categories.CategoryManager;

import javax.annotation.Nonnull;

/**
 * A category pill of a site: a tap chooses the category or no longer chooses it.
 */
public class CategoryItemsHolderManager implements ViewHolderManager {

    private final String siteId;

    public CategoryItemsHolderManager(String siteId) {
        this.siteId = siteId;
    }

    @Override
    public boolean matches(@Nonnull BaseAdapterItem baseAdapterItem) {
        // Only CategoryItem rows are handled; the adapter sends any other item type to another
        // manager.
        return baseAdapterItem instanceof CategoryItem;
    }

    @Nonnull
    @Override
    public BaseViewHolder createViewHolder(@Nonnull ViewGroup parent, @Nonnull LayoutInflater inflater) {
        // Inflated with the parent for layout params but not attached; the cast requires
        // category_pill's root to be a TextView.
        return new ViewHolder((TextView) inflater.inflate(R.layout.category_pill, parent, false));
    }

    private class ViewHolder extends BaseViewHolder<CategoryItem> {
        private final TextView pill;

        ViewHolder(TextView pill) {
            super(pill);
            this.pill = pill;
        }

        @Override
        public void bind(@Nonnull final CategoryItem item) {
            pill.setText(item.getCategory().getName());
            pill.setSelected(item.isSelected());
            pill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is replaced on each bind, so a recycled pill toggles the
                    // category it shows now; it does not change the pill's selection itself.
                    CategoryManager.getInstance().toggleCategory(siteId, item.getCategory().getId());
                }
            });
        }
    }
}
