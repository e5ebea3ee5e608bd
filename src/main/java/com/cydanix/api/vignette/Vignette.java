/*
 * Wraps an image URL with a mode and a size set through chained calls. getUrl appends them as
 * query parameters on each call and leaves the stored URL as it was. isVignette only checks
 * whether the path begins with /images/.
 */
package com.cydanix.api.vignette;

import android.net.Uri;

import org.jetbrains.annotations.Nullable;

/**
 * Builds the address of a resized copy of an image that the wiki's image service (Vignette)
 * serves: its images live under /images/, and the size and mode are query parameters.
 */
public class Vignette {

    private static final String IMAGES_PATH = "/images/";

    public enum VignetteMode {
        ZOOM_CROP("zoom-crop"),
        SCALE_TO_WIDTH("scale-to-width");

        private final String value;

        VignetteMode(String value) {
            this.value = value;
        }
    }

    private final String url;
    /**
     * Scale-to-width is the default mode, and width and height start at 0, which leaves both out
     * of the URL.
     */
    private VignetteMode mode = VignetteMode.SCALE_TO_WIDTH;
    private int width;
    private int height;

    public Vignette(String url) {
        this.url = url;
    }

    public static boolean isVignette(@Nullable String url) {
        if (url == null) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        return path != null && path.startsWith(IMAGES_PATH);
    }

    public Vignette mode(VignetteMode mode) {
        this.mode = mode;
        return this;
    }

    public Vignette size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public String getUrl() {
        Uri.Builder builder = Uri.parse(url).buildUpon().appendQueryParameter("mode", mode.value);
        if (width > 0) {
            builder.appendQueryParameter("width", String.valueOf(width));
        }
        // Height is sent only in zoom-crop mode. Example: size(200, 100) with ZOOM_CROP adds
        // mode=zoom-crop&width=200&height=100, and the default mode adds
        // mode=scale-to-width&width=200.
        if (height > 0 && mode == VignetteMode.ZOOM_CROP) {
            builder.appendQueryParameter("height", String.valueOf(height));
        }
        return builder.build().toString();
    }
}
