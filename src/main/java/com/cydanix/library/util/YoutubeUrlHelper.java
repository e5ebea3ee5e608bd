package com.cydanix.library.util;

import org.jetbrains.annotations.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recognizes YouTube video links: youtube.com/watch?v=ID, youtube.com/embed/ID, youtube.com/v/ID
 * and youtu.be/ID.
 */
public class YoutubeUrlHelper {

    private static final Pattern YOUTUBE_URL = Pattern.compile(
            "^(?:https?://)?(?:www\\.|m\\.)?(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/)|youtu\\.be/)([\\w-]+).*",
            Pattern.CASE_INSENSITIVE);

    private YoutubeUrlHelper() {
    }

    public static boolean isYoutubeUrl(@Nullable String url) {
        return url != null && YOUTUBE_URL.matcher(url).matches();
    }

    /**
     * Returns the video id of a YouTube link, or the argument unchanged when it is no such link.
     */
    public static String getYoutubeVideoId(String url) {
        Matcher matcher = YOUTUBE_URL.matcher(url);
        return matcher.matches() ? matcher.group(1) : url;
    }
}
