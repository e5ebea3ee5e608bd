package com.cydanix.singlewikia.ui.homefeed;

import com.cydanix.library.ui.homefeed.VideoDataProvider;
import com.cydanix.library.video.VideoHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Instance wrapper around the static VideoHandler check. A null provider is passed through as is.
 */
public class DefaultVideoDataProvider implements VideoDataProvider {

    @Override
    public boolean isProviderSupported(@Nullable String provider) {
        return VideoHandler.isProviderSupported(provider);
    }
}
