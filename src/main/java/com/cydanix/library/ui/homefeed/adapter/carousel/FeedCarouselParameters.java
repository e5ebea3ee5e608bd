/*
 * Settings for drawing one carousel: title and its size, item title visibility and size, image
 * size, feed item type.
 */
package com.cydanix.library.ui.homefeed.adapter.carousel;

import com.cydanix.library.ui.homefeed.FeedItemType;

public interface FeedCarouselParameters {
    int getCarouselTitle();
    int getCarouselTitleSize();
    boolean isItemTitleVisible();
    int getItemTitleSize();
    int getImageSize();
    FeedItemType getFeedItemType();
}
