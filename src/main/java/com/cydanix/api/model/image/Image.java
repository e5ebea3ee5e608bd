package com.cydanix.api.model.image;

/**
 * An image at an address, with its size in pixels.
 */
public interface Image {

    String getUriString();

    int getWidth();

    int getHeight();
}
