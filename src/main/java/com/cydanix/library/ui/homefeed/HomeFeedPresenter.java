/*
 * Turns view inputs into screen state, feed rows and navigation or tracking streams. The inputs
 * are load triggers, device type, orientation, an ads-loaded signal and clicks, and all the wiring
 * is built once in the constructor from RxJava subjects. Each load trigger sets a spinner or
 * connection-error state, and when online it fetches the feed for the content id. The result waits
 * for the ads signal, is split into header and body items by device configuration, has related
 * articles injected, and is published as header and adapter lists. Clicks are routed by item type
 * and click kind to web-view, wiki article, image, video or discussion streams, and copied to
 * tracking streams. The constructor fires the first load itself, so only the BehaviorSubject
 * outputs keep its results for subscribers that arrive later.
 */
package com.cydanix.library.ui.homefeed;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.google.common.base.Strings;
import com.cydanix.api.model.homefeed.FeedDiscussionThread;
import com.cydanix.api.model.homefeed.FeedItem;
import com.cydanix.api.model.homefeed.FeedVideo;
import com.cydanix.api.response.HomeFeedResponse;
import com.cydanix.api.rx.FilterWithObservableOperator;
import com.cydanix.api.rx.IgnoreOnComplete;
import com.cydanix.api.rx.RxFunctions;
import com.cydanix.api.util.NetworkStateProvider;
import com.cydanix.api.util.UrlUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.Observer;
import rx.Scheduler;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.cydanix.api.util.Preconditions.checkNotEmpty;

public class HomeFeedPresenter {

    /**
     * Load trigger. It is a PublishSubject, so a trigger sent while nothing is subscribed is lost;
     * the constructor subscribes everything before its own first trigger.
     */
    private final PublishSubject<Void> startLoadingSubject = PublishSubject.create();
    /**
     * BehaviorSubjects keep the latest device type and orientation. The header split uses them,
     * and isPortrait and isLandscape read the orientation synchronously.
     */
    private final BehaviorSubject<DeviceType> deviceTypeSubject = BehaviorSubject.create();
    private final BehaviorSubject<Orientation> orientationSubject = BehaviorSubject.create();
    /**
     * Behavior subjects, so a view that subscribes after the feed arrived still receives the last
     * lists.
     */
    private final BehaviorSubject<List<BaseAdapterItem>> feedAdapterItemsSubject = BehaviorSubject.create();
    private final BehaviorSubject<List<FeedItem>> feedHeaderItemsSubject = BehaviorSubject.create();
    private final PublishSubject<FeedItemClickInfo> heroItemClickSubject = PublishSubject.create();
    private final PublishSubject<FeedItemClickInfo> itemClickSubject = PublishSubject.create();
    private final PublishSubject<String> articleNameClickSubject = PublishSubject.create();
    private final PublishSubject<FeedItemClickInfo> discussionThreadClickSubject = PublishSubject.create();
    private final PublishSubject<String> wikiArticleClickSubject = PublishSubject.create();
    private final PublishSubject<FeedItemClickInfo> wikiImageClickSubject = PublishSubject.create();
    private final PublishSubject<VideoData> wikiVideoClickSubject = PublishSubject.create();
    private final PublishSubject<String> openWebViewSubject = PublishSubject.create();
    /**
     * Last combined feed after header split and related-item injection; both the header list and
     * the adapter list derive from it.
     */
    private final BehaviorSubject<FeedItems> feedItemsSubject = BehaviorSubject.create();
    /**
     * The tracking subjects mirror filtered click streams so analytics can subscribe separately
     * from navigation.
     */
    private final PublishSubject<FeedItemClickInfo> trackHeroItemClickSubject = PublishSubject.create();
    private final PublishSubject<FeedItemTrackingInfo> trackItemClickSubject = PublishSubject.create();
    private final PublishSubject<FeedItemTrackingInfo> trackAvatarClickSubject = PublishSubject.create();
    private final PublishSubject<FeedItemTrackingInfo> trackItemShareSubject = PublishSubject.create();
    private final PublishSubject<String> trackArticleNameClickSubject = PublishSubject.create();
    /**
     * The feed response is held back until this fires at least once. Every later emission re-emits
     * the last response through combineLatest, which re-sets the FEED state and rebuilds the
     * lists.
     */
    private final PublishSubject<Void> adsLoadedSubject = PublishSubject.create();
    private final ModuleDataProvider moduleDataProvider;
    private final VideoDataProvider videoDataProvider;
    private final AdStrategy feedAdStrategy;
    /**
     * Which child view to show; seeded in the constructor so subscribers always get a value
     * immediately.
     */
    private final BehaviorSubject<HomeFeedView> viewChildSubject;

    public HomeFeedPresenter(@NotNull final String contentId,
                             @NotNull final ModuleDataProvider moduleDataProvider,
                             @NotNull NetworkStateProvider networkStateProvider,
                             @NotNull VideoDataProvider videoDataProvider,
                             @NotNull AdStrategy feedAdStrategy,
                             @NotNull Scheduler observeOnScheduler,
                             @NotNull final Scheduler subscribeOnScheduler,
                             @NotNull final FeedRepository feedRepository,
                             @NotNull RelatedItemsInjector relatedItemsInjector) {

        // Validated before any wiring, so an empty content id fails construction instead of
        // producing a request.
        checkNotEmpty(contentId);

        this.moduleDataProvider = checkNotNull(moduleDataProvider);
        this.videoDataProvider = checkNotNull(videoDataProvider);

        this.feedAdStrategy = checkNotNull(feedAdStrategy);

        // Initial state reflects the network at construction time: SPINNER when connected,
        // otherwise CONNECTION_ERROR.
        this.viewChildSubject = BehaviorSubject.create(
                networkStateProvider.isNetworkConnected() ? HomeFeedView.SPINNER : HomeFeedView.CONNECTION_ERROR);

        // On each trigger the network is re-checked. Connected shows the spinner and disconnected
        // shows the connection error; the two filters are complements, so one state is pushed per
        // trigger.
        startLoadingSubject
                .filter(networkStateProvider.isConnected())
                .map(RxFunctions.<Void, HomeFeedView>toValue(HomeFeedView.SPINNER))
                .subscribe(viewChildSubject);
        startLoadingSubject
                .filter(networkStateProvider.isDisconnected())
                .map(RxFunctions.<Void, HomeFeedView>toValue(HomeFeedView.CONNECTION_ERROR))
                .subscribe(viewChildSubject);

        // Only triggers made while connected start a request. flatMap lets overlapping requests
        // each emit. share() makes the response and error branches below use one request per
        // trigger instead of one per subscriber.
        final Observable<HomeFeedResponse> homeFeedResponse = startLoadingSubject
                .filter(networkStateProvider.isConnected())
                .flatMap(new Func1<Void, Observable<HomeFeedResponse>>() {
                    @Override
                    public Observable<HomeFeedResponse> call(Void unused) {
                        // subscribeOn moves the repository call onto the given scheduler;
                        // observeOn below returns results to the observe scheduler.
                        return feedRepository.feedObservable(contentId).subscribeOn(subscribeOnScheduler);
                    }
                })
                .observeOn(observeOnScheduler)
                .share();

        // The feed is emitted only once ads have been loaded
        Observable<HomeFeedResponse> response = Observable.combineLatest(
                homeFeedResponse.compose(RxFunctions.<HomeFeedResponse>ignoreError()).share(),
                adsLoadedSubject,
                new Func2<HomeFeedResponse, Void, HomeFeedResponse>() {
                    // The ads value is only a gate; the response itself is what gets passed on.
                    @Override
                    public HomeFeedResponse call(final HomeFeedResponse response, final Void ads) {
                        return response;
                    }
                });

        // Responses flagged as errors, shared because two branches below pick the error state by
        // network status.
        final Observable<HomeFeedResponse> homeFeedError = homeFeedResponse
                .filter(RxFunctions.<HomeFeedResponse>isResponseError())
                .share();

        // The outer combineLatest pairs the latest response with the latest header count. A
        // rotation or device change therefore re-splits the last response without a new request.
        // Nothing emits until a response, the ads signal, a device type and an orientation have
        // all arrived; nulls are filtered out.
        Observable.combineLatest(response,
                Observable
                .combineLatest(
                        deviceTypeSubject.filter(RxFunctions.isNotNull()),
                        orientationSubject.filter(RxFunctions.isNotNull()),
                        toConfiguration()
                ).map(toHeaderItemsCount()),
                toFeedItemsWithHeaders()
        ).compose(relatedItemsInjector.inject())
        .subscribe(feedItemsSubject);
        // Header items feed the carousel and grid outputs below.
        feedItemsSubject.map(toHeaderItems())
                .lift(new IgnoreOnComplete<List<FeedItem>>())
                .subscribe(feedHeaderItemsSubject);
        // Adapter rows are rebuilt from body items on every feed emission, including re-emissions
        // after rotation.
        feedItemsSubject.map(toAdapterItems()).subscribe(feedAdapterItemsSubject);
        // Any response that passes the ads gate switches the view to FEED.
        response
                .map(RxFunctions.<HomeFeedResponse, HomeFeedView>toValue(HomeFeedView.FEED))
                .subscribe(viewChildSubject);
        // Error state depends on the network when the error arrives: connected gives
        // LOADING_ERROR, disconnected gives CONNECTION_ERROR.
        homeFeedError
                .filter(networkStateProvider.isConnected())
                .map(RxFunctions.<HomeFeedResponse, HomeFeedView>toValue(HomeFeedView.LOADING_ERROR))
                .subscribe(viewChildSubject);
        homeFeedError
                .filter(networkStateProvider.isDisconnected())
                .map(RxFunctions.<HomeFeedResponse, HomeFeedView>toValue(HomeFeedView.CONNECTION_ERROR))
                .subscribe(viewChildSubject);

        // Hero clicks are routed by item type only, with no click-kind filter. Fandom articles
        // open their URL in a web view, threads go to discussion handling, wiki articles open by
        // title and photos go to the image viewer.
        heroItemClickSubject.filter(feedItemType(FeedItemType.FANDOM_ARTICLE))
                .map(toUrl())
                .subscribe(openWebViewSubject);
        heroItemClickSubject.filter(feedItemType(FeedItemType.DISCUSSION_THREAD))
                .subscribe(discussionThreadClickSubject);
        heroItemClickSubject.filter(feedItemType(FeedItemType.WIKI_ARTICLE))
                .map(toTitle())
                .subscribe(wikiArticleClickSubject);
        heroItemClickSubject.filter(feedItemType(FeedItemType.WIKI_PHOTO))
                .subscribe(wikiImageClickSubject);
        // Hero videos split by provider: supported providers go to openVideoObservable, the rest
        // open their URL in a web view. The two predicates are complements, so each click takes
        // one branch.
        Observable<VideoData> heroVideo = heroItemClickSubject
                .filter(feedItemType(FeedItemType.WIKI_VIDEO))
                .map(toVideoData());
        heroVideo
                .filter(isProviderSupported())
                .subscribe(wikiVideoClickSubject);
        heroVideo
                .filter(isProviderNotSupported())
                .map(videoDataToUrl())
                .subscribe(openWebViewSubject);

        // Regular item clicks navigate only for click kind ITEM; PROFILE and SHARE clicks go only
        // to tracking, and DISCUSSION clicks to the create-thread and add-reply streams. Routing
        // by item type otherwise matches the hero routing above.
        itemClickSubject.filter(isItemClickType(FeedItemClickInfo.Type.ITEM))
                .filter(feedItemType(FeedItemType.FANDOM_ARTICLE))
                .map(toUrl())
                .subscribe(openWebViewSubject);
        itemClickSubject.filter(isItemClickType(FeedItemClickInfo.Type.ITEM))
                .filter(feedItemType(FeedItemType.DISCUSSION_THREAD))
                .subscribe(discussionThreadClickSubject);
        itemClickSubject.filter(isItemClickType(FeedItemClickInfo.Type.ITEM))
                .filter(feedItemType(FeedItemType.WIKI_ARTICLE))
                .map(toTitle())
                .subscribe(wikiArticleClickSubject);
        itemClickSubject.filter(isItemClickType(FeedItemClickInfo.Type.ITEM))
                .filter(feedItemType(FeedItemType.WIKI_PHOTO))
                .subscribe(wikiImageClickSubject);
        Observable<VideoData> wikiVideo = itemClickSubject
                .filter(isItemClickType(FeedItemClickInfo.Type.ITEM))
                .filter(feedItemType(FeedItemType.WIKI_VIDEO))
                .map(toVideoData());
        wikiVideo
                .filter(isProviderSupported())
                .subscribe(wikiVideoClickSubject);
        wikiVideo
                .filter(isProviderNotSupported())
                .map(videoDataToUrl())
                .subscribe(openWebViewSubject);

        // Every hero click is tracked regardless of item type. The trackItem, trackAvatar and
        // trackItemShare subjects are typed FeedItemTrackingInfo but receive FeedItemClickInfo, so
        // the click type must be assignable to it.
        heroItemClickSubject.subscribe(trackHeroItemClickSubject);
        itemClickSubject
                .filter(isItemClickType(FeedItemClickInfo.Type.ITEM))
                .subscribe(trackItemClickSubject);
        itemClickSubject
                .filter(isItemClickType(FeedItemClickInfo.Type.PROFILE))
                .subscribe(trackAvatarClickSubject);
        itemClickSubject
                .filter(isItemClickType(FeedItemClickInfo.Type.SHARE))
                .subscribe(trackItemShareSubject);

        // A thread opens in a web view only when its domain has no discussions site id. With a
        // site id, openDiscussionThreadObservable handles it in the app instead.
        discussionThreadClickSubject.map(toUrl())
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String url) {
                        final String domain = UrlUtil.getDomainWithSchemeFromUrl(url);
                        final String siteId = moduleDataProvider.getDiscussionsSiteId(domain);
                        return Strings.isNullOrEmpty(siteId);
                    }
                })
                .subscribe(openWebViewSubject);

        // Article name clicks are forwarded unchanged to the tracking stream.
        articleNameClickSubject.subscribe(trackArticleNameClickSubject);

        // Fired last, after every subscription exists. Fired earlier, the PublishSubject would
        // drop the trigger, leaving no state update or request.
        startLoadingSubject.onNext(null);
    }

    /**
     * Pairs the latest response with the header count; FeedItems.from does the split.
     */
    private Func2<HomeFeedResponse, Integer, FeedItems> toFeedItemsWithHeaders() {
        return new Func2<HomeFeedResponse, Integer, FeedItems>() {
            @Override
            public FeedItems call(HomeFeedResponse homeFeedResponse, Integer headerItemsCount) {
                return FeedItems.from(homeFeedResponse, headerItemsCount);
            }
        };
    }

    /**
     * Header count depends on configuration. A tablet in landscape gets 3, and every other pair
     * gets 4: phone portrait 4, phone landscape 4, tablet portrait 4.
     */
    private Func1<Configuration, Integer> toHeaderItemsCount() {
        return new Func1<Configuration, Integer>() {
            @Override
            public Integer call(Configuration configuration) {
                int headerItemsCount = 4;
                if (configuration.deviceType == DeviceType.TABLET) {
                    if (configuration.orientation == Orientation.LANDSCAPE) {
                        headerItemsCount = 3;
                    }
                }
                return headerItemsCount;
            }
        };
    }

    private Func2<DeviceType, Orientation, Configuration> toConfiguration() {
        return new Func2<DeviceType, Orientation, Configuration>() {
            @Override
            public Configuration call(DeviceType deviceType, Orientation orientation) {
                return new Configuration(deviceType, orientation);
            }
        };
    }

    private Func1<FeedItems, List<FeedItem>> toHeaderItems() {
        return new Func1<FeedItems, List<FeedItem>>() {
            @Override
            public List<FeedItem> call(FeedItems feedItems) {
                return feedItems.getHeaderItems();
            }
        };
    }

    private Func1<FeedItems, List<BaseAdapterItem>> toAdapterItems() {
        return new Func1<FeedItems, List<BaseAdapterItem>>() {
            @Override
            public List<BaseAdapterItem> call(FeedItems feedItems) {
                // A new converter is created per emission, using the shared ad strategy to build
                // adapter rows from body items.
                return new FeedItemConverter(feedAdStrategy).convert(feedItems.getItems());
            }
        };
    }

    /**
     * Compares with equals on the click's item type, so a click whose type is null throws inside
     * the stream.
     */
    private Func1<FeedItemClickInfo, Boolean> feedItemType(final FeedItemType feedItemType) {
        return new Func1<FeedItemClickInfo, Boolean>() {
            @Override
            public Boolean call(FeedItemClickInfo feedItemClickInfo) {
                return feedItemClickInfo.getFeedItemType().equals(feedItemType);
            }
        };
    }

    /**
     * Same pattern for click kind (ITEM, PROFILE, SHARE, DISCUSSION); a null kind would throw.
     */
    private Func1<FeedItemClickInfo, Boolean> isItemClickType(final FeedItemClickInfo.Type clickType) {
        return new Func1<FeedItemClickInfo, Boolean>() {
            @Override
            public Boolean call(FeedItemClickInfo feedItemClickInfo) {
                return feedItemClickInfo.getType().equals(clickType);
            }
        };
    }

    private Func1<FeedItemClickInfo, String> toUrl() {
        return new Func1<FeedItemClickInfo, String>() {
            @Override
            public String call(FeedItemClickInfo feedItemClickInfo) {
                return feedItemClickInfo.getFeedItem().getUrl();
            }
        };
    }

    private Func1<FeedItemClickInfo, String> toTitle() {
        return new Func1<FeedItemClickInfo, String>() {
            @Override
            public String call(FeedItemClickInfo feedItemClickInfo) {
                return feedItemClickInfo.getFeedItem().getTitle();
            }
        };
    }

    private Func1<FeedItemClickInfo, VideoData> toVideoData() {
        return new Func1<FeedItemClickInfo, VideoData>() {
            @Override
            public VideoData call(FeedItemClickInfo feedItemClickInfo) {
                // The cast relies on the WIKI_VIDEO filter running first; any other item type
                // would throw ClassCastException.
                final FeedVideo feedItem = (FeedVideo) feedItemClickInfo.getFeedItem();
                return new VideoData(feedItem.getUrl(), feedItem.getVideoId(), feedItem.getProvider());
            }
        };
    }

    private Func1<VideoData, String> videoDataToUrl() {
        return new Func1<VideoData, String>() {
            @Override
            public String call(VideoData videoData) {
                return videoData.getUrl();
            }
        };
    }

    /**
     * isProviderSupported and isProviderNotSupported are exact negations, so each video takes
     * exactly one branch as long as the provider answer does not change between the two calls.
     */
    private Func1<? super VideoData, Boolean> isProviderSupported() {
        return new Func1<VideoData, Boolean>() {
            @Override
            public Boolean call(VideoData videoData) {
                return videoDataProvider.isProviderSupported(videoData.getProvider());
            }
        };
    }

    private Func1<? super VideoData, Boolean> isProviderNotSupported() {
        return new Func1<VideoData, Boolean>() {
            @Override
            public Boolean call(VideoData videoData) {
                return !videoDataProvider.isProviderSupported(videoData.getProvider());
            }
        };
    }

    /**
     * Inputs are exposed as Observer only, so callers can push values but cannot subscribe to
     * them.
     */
    public Observer<DeviceType> deviceTypeObserver() {
        return deviceTypeSubject;
    }

    public Observer<Orientation> orientationObserver() {
        return orientationSubject;
    }

    /**
     * A BehaviorSubject, so a new subscriber immediately gets the current state, starting with the
     * constructor's seed value.
     */
    public Observable<HomeFeedView> viewChildObservable() {
        return viewChildSubject;
    }

    public Observer<Void> startLoadingObserver() {
        return startLoadingSubject;
    }

    public Observable<List<BaseAdapterItem>> feedAdapterItemsObservable() {
        return feedAdapterItemsSubject;
    }

    /**
     * Phones get a carousel and tablets a grid, split by orientation. Orientation is read from the
     * subject's current value when the header list emits. A rotation re-emits the header list
     * through the combineLatest in the constructor, so the matching output fires with the new
     * orientation.
     */
    public Observable<List<FeedItem>> showPortraitCarouselObservable() {
        return feedHeaderItemsSubject
                .lift(onPhones())
                .filter(isPortrait());
    }

    public Observable<List<FeedItem>> showLandscapeCarouselObservable() {
        return feedHeaderItemsSubject
                .lift(onPhones())
                .filter(isLandscape());
    }

    /**
     * Ignores the list and checks the current orientation; before any orientation arrives both
     * isPortrait and isLandscape return false.
     */
    private Func1<List<FeedItem>, Boolean> isPortrait() {
        return new Func1<List<FeedItem>, Boolean>() {
            @Override
            public Boolean call(List<FeedItem> feedItems) {
                return orientationSubject.getValue() == Orientation.PORTRAIT;
            }
        };
    }

    private Func1<List<FeedItem>, Boolean> isLandscape() {
        return new Func1<List<FeedItem>, Boolean>() {
            @Override
            public Boolean call(List<FeedItem> feedItems) {
                return orientationSubject.getValue() == Orientation.LANDSCAPE;
            }
        };
    }

    /**
     * Filters by the latest value of deviceTypeSubject, passed in through
     * FilterWithObservableOperator; only PHONE passes.
     */
    private FilterWithObservableOperator<List<FeedItem>, DeviceType> onPhones() {
        return new FilterWithObservableOperator<List<FeedItem>, DeviceType>(
                deviceTypeSubject, new Func2<List<FeedItem>, DeviceType, Boolean>() {
            @Override
            public Boolean call(List<FeedItem> feedItems, DeviceType deviceType) {
                return deviceType == DeviceType.PHONE;
            }
        });
    }

    public Observable<List<FeedItem>> showPortraitGridObservable() {
        return feedHeaderItemsSubject
                .lift(onTablets())
                .filter(isPortrait());
    }

    public Observable<List<FeedItem>> showLandscapeGridObservable() {
        return feedHeaderItemsSubject
                .lift(onTablets())
                .filter(isLandscape());
    }

    /**
     * Same as onPhones but only TABLET passes.
     */
    private FilterWithObservableOperator<List<FeedItem>, DeviceType> onTablets() {
        return new FilterWithObservableOperator<List<FeedItem>, DeviceType>(
                deviceTypeSubject, new Func2<List<FeedItem>, DeviceType, Boolean>() {
            @Override
            public Boolean call(List<FeedItem> feedItems, DeviceType deviceType) {
                return deviceType == DeviceType.TABLET;
            }
        });
    }

    public Observable<FeedItemClickInfo> shareButtonClickObservable() {
        return itemClickSubject.filter(isItemClickType(FeedItemClickInfo.Type.SHARE));
    }

    /**
     * DISCUSSION clicks on items that are not threads mean "create a thread"; thread items go to
     * addReplyClickObservable instead.
     */
    public Observable<FeedItemClickInfo> createThreadClickObservable() {
        return itemClickSubject
                .filter(isItemClickType(FeedItemClickInfo.Type.DISCUSSION))
                .filter(isNotThread());
    }

    private Func1<FeedItemClickInfo, Boolean> isNotThread() {
        return new Func1<FeedItemClickInfo, Boolean>() {
            @Override
            public Boolean call(FeedItemClickInfo feedItemClickInfo) {
                return !(feedItemClickInfo.getFeedItem() instanceof FeedDiscussionThread);
            }
        };
    }

    /**
     * Emits DISCUSSION clicks on thread items whose URL UrlUtil recognises as a discussions thread
     * link.
     */
    public Observable<FeedDiscussionThread> addReplyClickObservable() {
        return itemClickSubject
                .filter(isItemClickType(FeedItemClickInfo.Type.DISCUSSION))
                .map(new Func1<FeedItemClickInfo, FeedItem>() {
                    @Override
                    public FeedItem call(FeedItemClickInfo feedItemClickInfo) {
                        return feedItemClickInfo.getFeedItem();
                    }
                })
                .ofType(FeedDiscussionThread.class)
                .filter(new Func1<FeedDiscussionThread, Boolean>() {
                    @Override
                    public Boolean call(FeedDiscussionThread feedDiscussionThread) {
                        return UrlUtil.isDiscussionsThreadLink(feedDiscussionThread.getUrl());
                    }
                });
    }

    public Observer<FeedItemClickInfo> heroItemClickObserver() {
        return heroItemClickSubject;
    }

    public Observer<FeedItemClickInfo> itemClickObserver() {
        return itemClickSubject;
    }

    /**
     * The same subject is exposed both as an Observable and as an Observer.
     */
    public Observable<String> articleNameClickObservable() {
        return articleNameClickSubject;
    }

    public Observer<String> articleNameClickObserver() {
        return articleNameClickSubject;
    }

    /**
     * Emits only when the thread's domain has a non-empty discussions site id and its URL a thread
     * id, because OpenDiscussionsData rejects empty fields. The site id is looked up again in map,
     * so the provider must return the same value for both calls.
     */
    public Observable<OpenDiscussionsData> openDiscussionThreadObservable() {
        return discussionThreadClickSubject.filter(new Func1<FeedItemClickInfo, Boolean>() {
            @Override
            public Boolean call(FeedItemClickInfo feedItemClickInfo) {
                final String domain = UrlUtil.getDomainWithSchemeFromUrl(feedItemClickInfo.getFeedItem().getUrl());
                final String siteId = moduleDataProvider.getDiscussionsSiteId(domain);
                return !Strings.isNullOrEmpty(siteId)
                        && !Strings.isNullOrEmpty(UrlUtil.getDiscussionsThreadId(feedItemClickInfo.getFeedItem().getUrl()));
            }
        }).map(new Func1<FeedItemClickInfo, OpenDiscussionsData>() {
            @Override
            public OpenDiscussionsData call(FeedItemClickInfo feedItemClickInfo) {
                final String url = feedItemClickInfo.getFeedItem().getUrl();
                final String domain = UrlUtil.getDomainWithSchemeFromUrl(url);
                final String siteId = moduleDataProvider.getDiscussionsSiteId(domain);
                final String postId = UrlUtil.getDiscussionsThreadId(url);
                return new OpenDiscussionsData(domain,
                        siteId,
                        postId,
                        feedItemClickInfo.getFeedItem().getTitle());
            }
        });
    }

    public Observable<FeedItemClickInfo> openImageObservable() {
        return wikiImageClickSubject;
    }

    public Observable<VideoData> openVideoObservable() {
        return wikiVideoClickSubject;
    }

    public Observable<String> openWikiArticleObservable() {
        return wikiArticleClickSubject;
    }

    /**
     * Collects fandom article clicks, unsupported-provider videos and threads whose domain has no
     * discussions site id.
     */
    public Observable<String> openWebViewObservable() {
        return openWebViewSubject;
    }

    public Observable<FeedItemClickInfo> trackHeroItemClickObservable() {
        return trackHeroItemClickSubject;
    }

    public Observable<FeedItemTrackingInfo> trackItemClickObservable() {
        return trackItemClickSubject;
    }

    public Observable<FeedItemTrackingInfo> trackAvatarClickObservable() {
        return trackAvatarClickSubject;
    }

    public Observable<FeedItemTrackingInfo> trackItemShareObservable() {
        return trackItemShareSubject;
    }

    public Observable<String> trackArticleNameClickObservable() {
        return trackArticleNameClickSubject;
    }

    /**
     * The view must call this at least once before any feed response is shown.
     */
    public Observer<Void> adsLoadedObserver() {
        return adsLoadedSubject;
    }

    public enum DeviceType {
        PHONE, TABLET
    }

    public enum Orientation {
        PORTRAIT, LANDSCAPE
    }

    /**
     * Child view to display; the constructor pushes SPINNER and CONNECTION_ERROR on load triggers,
     * FEED on responses and LOADING_ERROR or CONNECTION_ERROR on error responses.
     */
    public enum HomeFeedView {
        FEED, SPINNER, CONNECTION_ERROR, LOADING_ERROR
    }

    /**
     * Arguments for opening a thread in the app. Domain, site id and post id must be non-empty or
     * the constructor throws; the title may be null.
     */
    public static final class OpenDiscussionsData {
        private final String domain;

        private final String siteId;

        private final String postId;

        private final String threadTitle;

        public OpenDiscussionsData(@NotNull String domain,
                                   @NotNull String siteId,
                                   @NotNull String postId,
                                   @Nullable String threadTitle) {
            this.domain = checkNotEmpty(domain);
            this.siteId = checkNotEmpty(siteId);
            this.postId = checkNotEmpty(postId);
            this.threadTitle = threadTitle;
        }

        public String getDomain() {
            return domain;
        }

        public String getSiteId() {
            return siteId;
        }

        public String getPostId() {
            return postId;
        }

        public String getThreadTitle() {
            return threadTitle;
        }
    }

    /**
     * Plain holder with no checks, so any field may be null. The URL is the web-view fallback and
     * the provider decides the route.
     */
    public static final class VideoData {

        private final String url;
        private final String videoId;
        private final String provider;

        public VideoData(String url, String videoId, String provider) {
            this.url = url;
            this.videoId = videoId;
            this.provider = provider;
        }

        public String getUrl() {
            return url;
        }

        public String getVideoId() {
            return videoId;
        }

        public String getProvider() {
            return provider;
        }
    }

    /**
     * Device type and orientation paired so toHeaderItemsCount can choose the header count.
     */
    private static final class Configuration {

        public final DeviceType deviceType;
        public final Orientation orientation;

        public Configuration(DeviceType deviceType, Orientation orientation) {
            this.deviceType = deviceType;
            this.orientation = orientation;
        }
    }
}
