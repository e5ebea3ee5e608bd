/*
 * Describes a device file by path, MIME type and pixel size, all as given to the constructor,
 * since nothing here reads the file. getUriString turns the path into a file URI on each call, so
 * the Image interface can treat it like any other address.
 */
package com.cydanix.api.model.image;

import android.net.Uri;

import java.io.File;

/**
 * An image file on the device, such as one picked from the gallery for a post.
 */
public class LocalImage implements Image {

    private final String path;
    private final String mimeType;
    private final int width;
    private final int height;

    public LocalImage(String path, String mimeType, int width, int height) {
        this.path = path;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String getUriString() {
        return Uri.fromFile(new File(path)).toString();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
