/*
 * Builds a home feed request for the given wiki id and returns its result as an Observable,
 * creating a new request on each call.
 */
package com.cydanix.api.provider;

import com.cydanix.api.request.HomeFeedRequest;
import com.cydanix.api.response.HomeFeedResponse;

import org.jetbrains.annotations.NotNull;

import rx.Observable;

public class HomeFeedRequestsProvider {

	public Observable<HomeFeedResponse> getHomeFeed(@NotNull String wikiId) {
		return new HomeFeedRequest(wikiId).callObservable();
	}
}
