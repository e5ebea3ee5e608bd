/*
 * Caps an image's width at the screen width or twice it by rewriting its URL through Vignette, and
 * passes other images through unchanged. The screen width is read once, at construction.
 */
package com.cydanix.commons.utils;

import android.content.Context;

import com.cydanix.api.model.image.OptimizedImage;
import com.cydanix.api.vignette.Vignette;

/**
 * Asks the image service for images no wider than needed on this screen, keeping proportions.
 */
public class ImageOptimizer {

    private final int screenWidth;

    public ImageOptimizer(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public OptimizedImage optimizeToDoubleScreenWidth(String url, int width, int height) {
        return optimizeToWidth(url, width, height, 2 * screenWidth);
    }

    public OptimizedImage optimizeToScreenWidth(String url, int width, int height) {
        return optimizeToWidth(url, width, height, screenWidth);
    }

    private OptimizedImage optimizeToWidth(String url, int width, int height, int maxWidth) {
        // Images that already fit, images with no height, and URLs Vignette does not recognize
        // come back as given.
        if (width <= maxWidth || height <= 0 || !Vignette.isVignette(url)) {
            return new OptimizedImage(url, width, height);
        }
        // The height keeps the ratio: a 2000x1000 image capped at 1080 gets 540.
        int scaledHeight = Math.round(height * (float) maxWidth / width);
        String scaledUrl = new Vignette(url).mode(Vignette.VignetteMode.SCALE_TO_WIDTH).size(maxWidth, scaledHeight).getUrl();
        return new OptimizedImage(scaledUrl, maxWidth, scaledHeight);
    }
}
