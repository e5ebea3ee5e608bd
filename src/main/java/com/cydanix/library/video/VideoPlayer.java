package com.cydanix.library.video;

import android.content.Context;
import android.content.Intent;

/**
 * Plays one video, given by its id or by its URL.
 */
public abstract class VideoPlayer {

    private final Context context;
    private final String videoId;

    public VideoPlayer(Context context, String videoIdOrUrl) {
        this.context = context;
        this.videoId = extractVideoIdFromUrl(videoIdOrUrl);
    }

    /**
     * Returns the id in the given URL, or the argument itself when it is already an id.
     */
    protected abstract String extractVideoIdFromUrl(String videoUri);

    public abstract void startVideo();

    public abstract Intent getVideoIntent();

    protected Context getContext() {
        return context;
    }

    public String getVideoId() {
        return videoId;
    }
}
