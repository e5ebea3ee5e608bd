// Stand-in for the appunite rx-android adapter library (not served by any registry): an item shown by UniversalAdapter.
package com.appunite.rx.android.adapter;

import javax.annotation.Nonnull;

public interface BaseAdapterItem {

    long adapterId();

    boolean matches(@Nonnull BaseAdapterItem item);

    boolean same(@Nonnull BaseAdapterItem item);
}
