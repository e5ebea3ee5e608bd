/*
 * Decides if a video provider, which may be null, uses in-app playback instead of a web view.
 */
package com.cydanix.library.ui.homefeed;

import org.jetbrains.annotations.Nullable;

public interface VideoDataProvider {
    boolean isProviderSupported(@Nullable String provider);
}
