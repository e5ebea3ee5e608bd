package com.cydanix.library.ui.homefeed;

import com.cydanix.api.response.HomeFeedResponse;

import org.jetbrains.annotations.NotNull;

import rx.Observable;

public interface FeedRepository {

    /**
     * Feed for the given content id, delivered as an Rx stream.
     */
    Observable<HomeFeedResponse> feedObservable(@NotNull String contentId);
}
