package com.cydanix.library.video;

import android.content.Context;

import org.jetbrains.annotations.Nullable;

/**
 * Plays the videos of the providers that have a native player; the others are shown as web pages.
 */
public class VideoHandler {

    private static final String PROVIDER_YOUTUBE = "youtube";

    private VideoHandler() {
    }

    public static boolean isProviderSupported(@Nullable String provider) {
        return PROVIDER_YOUTUBE.equalsIgnoreCase(provider);
    }

    public static void play(Context context, String videoId, String provider) {
        if (PROVIDER_YOUTUBE.equalsIgnoreCase(provider)) {
            new YoutubePlayer(context, videoId).startVideo();
        }
    }
}
