/*
 * Supplies fixed settings for the related-articles carousel. Each size and title method returns a
 * resource id, not a pixel value; the view holders turn them into pixels. Item titles are always
 * shown, and item clicks report the WIKI_ARTICLE type.
 */
package com.cydanix.singlewikia.ui.homefeed.adapter.relatedcarousel.parameters;

import com.cydanix.library.ui.homefeed.FeedItemType;
import com.cydanix.library.ui.homefeed.adapter.carousel.FeedCarouselParameters;
import com.cydanix.singlewikia.R;

public class FeedRelatedCarouselFandomArticlesParameters implements FeedCarouselParameters {

    @Override
    public int getImageSize() {
        return R.dimen.fandom_related_item_image_size;
    }

    @Override
    public int getItemTitleSize() {
        return R.dimen.fandom_related_item_title_size;
    }

    @Override
    public int getCarouselTitleSize() {
        return R.dimen.fandom_related_item_carousel_title_size;
    }

    @Override
    public boolean isItemTitleVisible() {
        return true;
    }

    @Override
    public int getCarouselTitle() {
        return R.string.related_articles;
    }

    @Override
    public FeedItemType getFeedItemType() {
        return FeedItemType.WIKI_ARTICLE;
    }
}
