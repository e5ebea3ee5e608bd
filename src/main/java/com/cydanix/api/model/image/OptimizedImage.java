package com.cydanix.api.model.image;

/**
 * An image address sized for the screen, with the size the image has at that address.
 */
public class OptimizedImage {

    private final String uriString;
    private final int width;
    private final int height;

    public OptimizedImage(String uriString, int width, int height) {
        this.uriString = uriString;
        this.width = width;
        this.height = height;
    }

    public String getUriString() {
        return uriString;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
