/*
 * Holds the converted feed items and the status code. Both constructors store an immutable copy of
 * the list, so it cannot change after construction, and the status-only constructor gives an empty
 * list.
 */
package com.cydanix.api.response;

import com.google.common.collect.ImmutableList;
import com.cydanix.api.model.homefeed.FeedItem;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Contains all feed items for the home tab.
 */
public class HomeFeedResponse extends BaseResponse {

	@NotNull
	private List<FeedItem> feedItems;

	public HomeFeedResponse(int statusCode) {
		this(Collections.<FeedItem>emptyList(), statusCode);
	}

	public HomeFeedResponse(@NotNull List<FeedItem> feedItems, int statusCode) {
		super();
		this.feedItems = ImmutableList.copyOf(feedItems);
		setStatusCode(statusCode);
	}

	@NotNull
	public List<FeedItem> getFeedItems() {
		return feedItems;
	}
}
