package com.cydanix.singlewikia.ui.homefeed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cydanix.api.RxUtil;
import com.cydanix.api.model.homefeed.FeedItem;
import com.cydanix.api.provider.HomeFeedRequestsProvider;
import com.cydanix.api.response.HomeFeedResponse;
import com.cydanix.api.rx.RxFunctions;
import com.cydanix.commons.utils.TabletUtils;
import com.cydanix.library.BaseApplication;
import com.cydanix.library.ui.homefeed.FeedItems;
import com.cydanix.library.ui.homefeed.FeedRepository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * An in memory cache for home feed responses. The cached data is not persisted during app restart.
 */
public class CachedFeedRepository implements FeedRepository {
    /**
     * One shared instance, so every screen reads the same per-domain cache and loading flags.
     */
    private static final CachedFeedRepository instance = new CachedFeedRepository(new HomeFeedRequestsProvider());
    /**
     * A domain's flag is true from the moment a request is subscribed until that request emits or
     * is unsubscribed. A domain that was never requested has no entry.
     */
    private final Map<String, Boolean> feedIsLoading = new ConcurrentHashMap<>();
    /**
     * One BehaviorSubject per domain. It holds the last non-null response and pushes new ones to
     * anyone already waiting.
     */
    private final Map<String, BehaviorSubject<HomeFeedResponse>> cachedSubjects = new ConcurrentHashMap<>();
    private final HomeFeedRequestsProvider feedRequestsProvider;

    private CachedFeedRepository(HomeFeedRequestsProvider feedRequestsProvider) {
        this.feedRequestsProvider = feedRequestsProvider;
    }

    public static CachedFeedRepository get() {
        return instance;
    }

    @Override
    public Observable<HomeFeedResponse> feedObservable(@NotNull String feedDomain) {
        // concat subscribes to these in order, and first() stops at the first item. So a cached
        // response wins, then a request already in flight for this domain, and only then a new
        // request. The first two sources are built when this method is called, not when it is
        // subscribed.
        return Observable
                .concat(cachedObservable(feedDomain), currentNetworkObservable(feedDomain), networkObservable(feedDomain))
                .first();
    }

    /**
     * Starts a request that fills the cache and sets the loading flag. A feedObservable call made
     * meanwhile joins it through the subject instead of issuing a second request. Null results are
     * filtered out, so images are preloaded only for real responses.
     */
    public void preFetch(String feedDomain) {
        getRequestObservable(feedDomain).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.errorToNull())
                .map(RxFunctions.failedToNull())
                .filter(RxFunctions.isNotNull())
                .subscribe(new Action1<HomeFeedResponse>() {
                    @Override
                    public void call(HomeFeedResponse homeFeedResponse) {
                        prefetchHomeImages(homeFeedResponse);
                    }
                });
    }

    private void prefetchHomeImages(HomeFeedResponse homeFeedResponse) {
        final BaseApplication baseApplication = BaseApplication.getInstance();
        FeedItems feedItems = FeedItems.from(
                homeFeedResponse,
                TabletUtils.isInTabletMode(baseApplication) ? 4 : 1
        );
        for (FeedItem feedItem : feedItems.getHeaderItems()) {
            Glide.with(baseApplication)
                    .load(feedItem.getImageUrl())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .preload();
        }
    }

    private Observable<HomeFeedResponse> cachedObservable(String feedDomain) {
        final HomeFeedResponse value = getCachedValue(feedDomain);
        // Read once, at the time feedObservable is called.
        return value != null ? Observable.just(value) : Observable.<HomeFeedResponse>empty();
    }


    private Observable<HomeFeedResponse> currentNetworkObservable(String feedDomain) {
        // containsKey guards the unboxing of get(). The returned subject has no value yet, since
        // the cache would otherwise have answered, so it emits whatever cacheValue pushes next.
        return feedIsLoading.containsKey(feedDomain) && feedIsLoading.get(feedDomain) ?
                getFeedSubject(feedDomain) : Observable.<HomeFeedResponse>empty();
    }

    private Observable<HomeFeedResponse> networkObservable(final String feedDomain) {
        // Deferred so the request is only created if concat gets this far, that is, when both the
        // cache and the in-flight source completed empty.
        return Observable.defer(new Func0<Observable<HomeFeedResponse>>() {
            @Override
            public Observable<HomeFeedResponse> call() {
                return getRequestObservable(feedDomain);
            }
        });
    }

    private Observable<HomeFeedResponse> getRequestObservable(final String feedDomain) {
        return feedRequestsProvider.getHomeFeed(feedDomain)
                .compose(RxUtil.errorToNull())
                .map(RxFunctions.failedToNull())
                .doOnNext(new Action1<HomeFeedResponse>() {
                    @Override
                    public void call(HomeFeedResponse feedResponse) {
                        if (feedResponse != null) {
                            cacheValue(feedDomain, feedResponse);
                        }

                        // Cleared for every emitted value, null or not, so a finished request
                        // never leaves the domain marked as loading.
                        feedIsLoading.put(feedDomain, false);

                        // Waiters that joined a failed request get its failure, and the next
                        // request starts a fresh subject.
                        if (feedResponse == null && getCachedValue(feedDomain) == null) {
                            final BehaviorSubject<HomeFeedResponse> waiters = cachedSubjects.remove(feedDomain);
                            if (waiters != null) {
                                waiters.onNext(null);
                            }
                        }
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        feedIsLoading.put(feedDomain, true);
                    }
                })
                // A request left before it emits is no longer loading either, so later calls
                // make their own request instead of waiting for it.
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        feedIsLoading.put(feedDomain, false);
                    }
                });
    }

    @Nullable
    private HomeFeedResponse getCachedValue(String feedDomain) {
        final BehaviorSubject<HomeFeedResponse> subject = cachedSubjects.get(feedDomain);
        // A subject created for an in-flight waiter exists before it has any value. hasValue keeps
        // that case from counting as a cache hit.
        return subject != null && subject.hasValue() ? subject.getValue() : null;
    }

    private void cacheValue(@NotNull String feedDomain, @NotNull HomeFeedResponse homeFeedResponse) {
        getFeedSubject(feedDomain).onNext(homeFeedResponse);
    }

    @NotNull
    private synchronized BehaviorSubject<HomeFeedResponse> getFeedSubject(@NotNull String feedDomain) {
        // Created lazily, once even when the io and main threads ask at the same time. The cache
        // write and the in-flight waiter get the same subject, which is how a waiter receives the
        // response.
        if (cachedSubjects.get(feedDomain) == null) {
            final BehaviorSubject<HomeFeedResponse> subject = BehaviorSubject.create();
            cachedSubjects.put(feedDomain, subject);
        }
        return cachedSubjects.get(feedDomain);
    }
}
