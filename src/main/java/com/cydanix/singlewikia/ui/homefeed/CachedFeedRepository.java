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
     * One shared instance, so every screen reads the same per-wiki cache and loading flags.
     */
    private static final CachedFeedRepository instance = new CachedFeedRepository(new HomeFeedRequestsProvider());
    /**
     * A wiki's flag is true from the moment a request is subscribed until that request emits or
     * is unsubscribed. A wiki that was never requested has no entry.
     */
    private final Map<String, Boolean> feedIsLoading = new ConcurrentHashMap<>();
    /**
     * One BehaviorSubject per wiki. It holds the last non-null response and pushes new ones to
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
    public Observable<HomeFeedResponse> feedObservable(@NotNull String wikiId) {
        // concat subscribes to these in order, and first() stops at the first item. So a cached
        // response wins, then a request already in flight for this wiki, and only then a new
        // request. The first two sources are built when this method is called, not when it is
        // subscribed.
        return Observable
                .concat(cachedObservable(wikiId), currentNetworkObservable(wikiId), networkObservable(wikiId))
                .first();
    }

    /**
     * Starts a request that fills the cache and sets the loading flag. A feedObservable call made
     * meanwhile joins it through the subject instead of issuing a second request. Null results are
     * filtered out, so images are preloaded only for real responses.
     */
    public void preFetch(String wikiId) {
        getRequestObservable(wikiId).subscribeOn(Schedulers.io())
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

    private Observable<HomeFeedResponse> cachedObservable(String wikiId) {
        final HomeFeedResponse value = getCachedValue(wikiId);
        // Read once, at the time feedObservable is called.
        return value != null ? Observable.just(value) : Observable.<HomeFeedResponse>empty();
    }


    private Observable<HomeFeedResponse> currentNetworkObservable(String wikiId) {
        // containsKey guards the unboxing of get(). The returned subject has no value yet, since
        // the cache would otherwise have answered, so it emits whatever cacheValue pushes next.
        return feedIsLoading.containsKey(wikiId) && feedIsLoading.get(wikiId) ?
                getFeedSubject(wikiId) : Observable.<HomeFeedResponse>empty();
    }

    private Observable<HomeFeedResponse> networkObservable(final String wikiId) {
        // Deferred so the request is only created if concat gets this far, that is, when both the
        // cache and the in-flight source completed empty.
        return Observable.defer(new Func0<Observable<HomeFeedResponse>>() {
            @Override
            public Observable<HomeFeedResponse> call() {
                return getRequestObservable(wikiId);
            }
        });
    }

    private Observable<HomeFeedResponse> getRequestObservable(final String wikiId) {
        return feedRequestsProvider.getHomeFeed(wikiId)
                .compose(RxUtil.errorToNull())
                .map(RxFunctions.failedToNull())
                .doOnNext(new Action1<HomeFeedResponse>() {
                    @Override
                    public void call(HomeFeedResponse feedResponse) {
                        if (feedResponse != null) {
                            cacheValue(wikiId, feedResponse);
                        }

                        // Cleared for every emitted value, null or not, so a finished request
                        // never leaves the wiki marked as loading.
                        feedIsLoading.put(wikiId, false);

                        // Waiters that joined a failed request get its failure, and the next
                        // request starts a fresh subject.
                        if (feedResponse == null && getCachedValue(wikiId) == null) {
                            final BehaviorSubject<HomeFeedResponse> waiters = cachedSubjects.remove(wikiId);
                            if (waiters != null) {
                                waiters.onNext(null);
                            }
                        }
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        feedIsLoading.put(wikiId, true);
                    }
                })
                // A request left before it emits is no longer loading either, so later calls
                // make their own request instead of waiting for it.
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        feedIsLoading.put(wikiId, false);
                    }
                });
    }

    @Nullable
    private HomeFeedResponse getCachedValue(String wikiId) {
        final BehaviorSubject<HomeFeedResponse> subject = cachedSubjects.get(wikiId);
        // A subject created for an in-flight waiter exists before it has any value. hasValue keeps
        // that case from counting as a cache hit.
        return subject != null && subject.hasValue() ? subject.getValue() : null;
    }

    private void cacheValue(@NotNull String wikiId, @NotNull HomeFeedResponse homeFeedResponse) {
        getFeedSubject(wikiId).onNext(homeFeedResponse);
    }

    @NotNull
    private synchronized BehaviorSubject<HomeFeedResponse> getFeedSubject(@NotNull String wikiId) {
        // Created lazily, once even when the io and main threads ask at the same time. The cache
        // write and the in-flight waiter get the same subject, which is how a waiter receives the
        // response.
        if (cachedSubjects.get(wikiId) == null) {
            final BehaviorSubject<HomeFeedResponse> subject = BehaviorSubject.create();
            cachedSubjects.put(wikiId, subject);
        }
        return cachedSubjects.get(wikiId);
    }
}
