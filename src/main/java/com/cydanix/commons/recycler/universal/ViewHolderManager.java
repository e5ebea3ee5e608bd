package com.cydanix.commons.recycler.universal;

import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Makes the row of every item it matches in a {@link UniversalAdapter}. The item passed to
 * {@link #matches(Object)} is the unwrapped one; the holder is bound with its {@link ItemWrapper}.
 */
public interface ViewHolderManager {

    boolean matches(Object item);

    BaseViewHolder createViewHolder(ViewGroup parent, LayoutInflater inflater);
}
