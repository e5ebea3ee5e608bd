package com.cydanix.commons.recycler.universal;

/**
 * One row of a {@link UniversalAdapter}: the item and the manager that draws it.
 */
public class ItemWrapper<T> {

    private final T item;
    private final int viewType;

    public ItemWrapper(T item, int viewType) {
        this.item = item;
        this.viewType = viewType;
    }

    public T getItem() {
        return item;
    }

    public int getViewType() {
        return viewType;
    }
}
