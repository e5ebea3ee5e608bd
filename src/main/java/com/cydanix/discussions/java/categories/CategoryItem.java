/*
 * Wraps one category and its chosen flag as an adapter row. Row identity comes from the category
 * id alone, while sameness also compares the flag, so toggling a category redraws its existing row
 * instead of replacing it.
 */
package com.cydanix.discussions.java.categories;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.cydanix.api.model.discussion.Category;

import javax.annotation.Nonnull;

/**
 * A category pill: the category and whether it is chosen.
 */
public class CategoryItem implements BaseAdapterItem {

    private final Category category;
    private final boolean selected;

    public CategoryItem(Category category, boolean selected) {
        this.category = category;
        this.selected = selected;
    }

    public Category getCategory() {
        return category;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public long adapterId() {
        // The id string's hash, widened from int to long, serves as the row id.
        return category.getId().hashCode();
    }

    @Override
    public boolean matches(@Nonnull BaseAdapterItem item) {
        return item instanceof CategoryItem && ((CategoryItem) item).category.getId().equals(category.getId());
    }

    @Override
    public boolean same(@Nonnull BaseAdapterItem item) {
        // Runs the cast only after matches has confirmed a CategoryItem, so it cannot fail.
        return matches(item) && ((CategoryItem) item).selected == selected;
    }
}
