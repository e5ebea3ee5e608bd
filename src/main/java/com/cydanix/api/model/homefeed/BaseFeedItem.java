package com.cydanix.api.model.homefeed;

/**
 * Marks what the home feed lists: a single feed item or a carousel of items.
 */
public interface BaseFeedItem {
}
