/*
 * Helpers built on Android's Uri parser: the scheme plus authority of a URL, the thread id in a
 * discussions link, and percent-decoding in UTF-8.
 */
package com.cydanix.api.util;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class UrlUtil {

    /** A discussions thread link is {@code <scheme>://<domain>/d/p/<thread id>}. */
    private static final String THREAD_PATH = "d/p";

    private UrlUtil() {
    }

    @Nullable
    public static String getDomainWithSchemeFromUrl(@Nullable String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        if (uri == null || uri.getScheme() == null || uri.getHost() == null) {
            return null;
        }
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }

    public static boolean isDiscussionsThreadLink(@Nullable String url) {
        return getDiscussionsThreadId(url) != null;
    }

    @Nullable
    public static String getDiscussionsThreadId(@Nullable String url) {
        List<String> segments = url == null ? null : Uri.parse(url).getPathSegments();
        // The path must have exactly three segments, and the first two must be d and p. So
        // /d/p/123 gives 123, while /d/p/123/x and /d/p give null.
        if (segments == null || segments.size() != 3 || !THREAD_PATH.equals(segments.get(0) + "/" + segments.get(1))) {
            return null;
        }
        return segments.get(2);
    }

    public static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
