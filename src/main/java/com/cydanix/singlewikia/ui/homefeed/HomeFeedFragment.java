/*
 * Drives the home feed screen by wiring a retained HomeFeedPresenter to the views, to navigation
 * and to tracking. onCreate recovers the presenter from a RetainFragmentHelper or builds a new
 * one, then pushes the current device type and orientation into it. onViewCreated binds the root
 * ViewAnimator and the RecyclerView, builds the adapter, and subscribes to every presenter stream.
 * Those streams switch the visible child, fill the list, insert carousel or grid headers into the
 * host's collapsing toolbar, and start other activities. The host activity must implement both
 * AppBarLayoutCallback and BottomBarLayoutCallback. onDestroyView undoes the view wiring and
 * carries the coordinator layout state into the next view.
 */
package com.cydanix.singlewikia.ui.homefeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.appunite.rx.android.adapter.UniversalAdapter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.jakewharton.rxbinding.view.RxView;
import com.cydanix.api.model.config.WikiConfigurationResponse;
import com.cydanix.api.model.discussion.ContentImage;
import com.cydanix.api.model.homefeed.FeedDiscussionThread;
import com.cydanix.api.model.homefeed.FeedImage;
import com.cydanix.api.model.homefeed.FeedItem;
import com.cydanix.api.request.discussion.ThreadListRequest;
import com.cydanix.api.rx.RxFunctions;
import com.cydanix.api.util.Preconditions;
import com.cydanix.api.util.UrlUtil;
import com.cydanix.commons.ads.AdPreferences;
import com.cydanix.commons.ads.AdsProvider;
import com.cydanix.commons.ads.AdsProviderFactory;
import com.cydanix.commons.ads.RxWaitForAds;
import com.cydanix.commons.listeners.AppBarLayoutCallback;
import com.cydanix.commons.listeners.BottomBarLayoutCallback;
import com.cydanix.commons.retainfragment.RetainFragmentHelper;
import com.cydanix.commons.rx.RxViewAnimator;
import com.cydanix.commons.ui.CoordinatorLayoutWithState;
import com.cydanix.commons.ui.lightbox.LightboxActivity;
import com.cydanix.commons.ui.lightbox.LightboxMode;
import com.cydanix.commons.utils.IntentUtils;
import com.cydanix.commons.utils.NetworkStateProviderImpl;
import com.cydanix.commons.utils.TabletUtils;
import com.cydanix.commons.view.NestedRecyclerView;
import com.cydanix.commons.view.circlepageindicator.CirclePageIndicator;
import com.cydanix.discussions.java.presenter.ReplyPresenter;
import com.cydanix.discussions.ui.DiscussionsReplyActivity;
import com.cydanix.library.tracker.TrackerUtil;
import com.cydanix.library.ui.homefeed.FeedItemClickInfo;
import com.cydanix.library.ui.homefeed.FeedItemTrackingInfo;
import com.cydanix.library.ui.homefeed.FeedItemType;
import com.cydanix.library.ui.homefeed.HomeFeedPresenter;
import com.cydanix.library.ui.homefeed.HomeFeedPresenter.DeviceType;
import com.cydanix.library.ui.homefeed.HomeFeedPresenter.Orientation;
import com.cydanix.library.ui.homefeed.RelatedItemsInjector;
import com.cydanix.library.util.IntentActions;
import com.cydanix.library.video.VideoHandler;
import com.cydanix.singlewikia.R;
import com.cydanix.singlewikia.module.ConfigHelper;
import com.cydanix.singlewikia.module.ModulesHelper;
import com.cydanix.singlewikia.ui.homefeed.adapter.FeedAdHolderManager;
import com.cydanix.singlewikia.ui.homefeed.adapter.FeedDiscussionThreadHolderManager;
import com.cydanix.singlewikia.ui.homefeed.adapter.FeedFandomArticleHolderManager;
import com.cydanix.singlewikia.ui.homefeed.adapter.FeedImageHolderManager;
import com.cydanix.singlewikia.ui.homefeed.adapter.FeedItemsSpacingDecoration;
import com.cydanix.singlewikia.ui.homefeed.adapter.FeedVideoHolderManager;
import com.cydanix.singlewikia.ui.homefeed.adapter.FeedWikiArticleHolderManager;
import com.cydanix.singlewikia.ui.homefeed.adapter.HomeFeedCarouselAdapter;
import com.cydanix.singlewikia.ui.homefeed.adapter.HomeFeedCarouselTransformer;
import com.cydanix.singlewikia.ui.homefeed.adapter.HomeFeedGridAdapter;
import com.cydanix.singlewikia.ui.homefeed.adapter.relatedcarousel.manager.FeedRelatedCarouselFandomArticlesHolderManager;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import static android.content.res.Configuration.ORIENTATION_PORTRAIT;

public class HomeFeedFragment extends Fragment {

    /**
     * Passed to startActivityForResult in startCreateThreadActivity, so onActivityResult can tell
     * the create-thread screen's result apart from any other result this fragment receives.
     */
    private static final int REQUEST_CODE_CREATE_THREAD = 154;

    /**
     * Each value is the child position handed to the root ViewAnimator through
     * toViewAnimatorIndex, so the numbers must follow the order of that view's children; for
     * example, LOADING_ERROR shows the fourth child.
     */
    private static final Map<HomeFeedPresenter.HomeFeedView, Integer>
            HOME_FEED_VIEW_INDEX = ImmutableMap.of(HomeFeedPresenter.HomeFeedView.FEED, 0,
                                                   HomeFeedPresenter.HomeFeedView.SPINNER, 1,
                                                   HomeFeedPresenter.HomeFeedView.CONNECTION_ERROR, 2,
                                                   HomeFeedPresenter.HomeFeedView.LOADING_ERROR, 3);

    /**
     * newInstance stores the content id under this key, and onCreate reads it back to build the
     * presenter.
     */
    private static final String KEY_CONTENT_ID = "contentId";
    /**
     * Bundle key for the CoordinatorLayoutWithState snapshot written in onSaveInstanceState and
     * read in onCreate.
     */
    private static final String KEY_COORDINATOR_LAYOUT_STATE = "coordinatorLayoutState";

    private ViewAnimator viewAnimator;
    private View retryButton;
    private View loadingErrorView;
    private View offlineView;
    private NestedRecyclerView recyclerView;
    /**
     * Kept in a field so that onDestroyView removes the same instance that initializeViews added
     * to the RecyclerView.
     */
    private ContentScrollListener contentScrollListener;
    /**
     * Kept so that onDestroyView can detach exactly this listener from the host's AppBarLayout;
     * without that, the host would keep calling into a fragment whose view is gone.
     */
    private FeaturedItemsOffsetListener featuredItemsOffsetListener;
    private UniversalAdapter adapter;
    /**
     * The wiki id from ConfigHelper as a string. It is used to look up the forum payload and is
     * passed to the discussion intents.
     */
    private String siteId;

    /**
     * Filled from the saved bundle in onCreate, or captured in onDestroyView or
     * onSaveInstanceState. initializeViews applies it once and then sets it back to null.
     */
    @Nullable
    private Parcelable coordinatorLayoutState;

    /**
     * Outlives the view, and after recreation it is the same instance recovered through
     * RetainFragmentHelper, so feed data and loading state persist across configuration changes.
     */
    private HomeFeedPresenter presenter;

    /**
     * Created once per fragment. onDestroyView calls clear rather than unsubscribe, because in
     * RxJava a cleared CompositeSubscription still accepts new subscriptions when the next
     * onViewCreated adds them.
     */
    private CompositeSubscription subscription = new CompositeSubscription();
    /**
     * Its ads are awaited through RxWaitForAds in onViewCreated and released with unregisterAds in
     * onDestroyView.
     */
    private AdsProvider feedAdsProvider;
    /**
     * This field and the next are the host activity cast in onCreate, so a host that lacks either
     * interface fails there with a ClassCastException.
     */
    private AppBarLayoutCallback appBarLayoutCallback;
    private BottomBarLayoutCallback bottomBarLayoutCallback;

    /**
     * Factory that stores the content id in the arguments bundle, so the id survives fragment
     * re-creation by the framework; the id passes Preconditions.checkNotEmpty both here and when
     * onCreate reads it.
     */
    @NotNull
    public static HomeFeedFragment newInstance(@NotNull String contentId) {

        Bundle bundle = new Bundle();
        bundle.putString(KEY_CONTENT_ID, Preconditions.checkNotEmpty(contentId));

        HomeFeedFragment fragment = new HomeFeedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String contentId = Preconditions.checkNotEmpty(getArguments().getString(KEY_CONTENT_ID));

        AdPreferences adPreferences = new AdPreferences(getContext());
        // The ad start position and frequency are read now, but they reach only a newly built
        // presenter; a retained presenter keeps the strategy it was created with.
        FeedAdStrategy strategy =
                new FeedAdStrategy(adPreferences.getFeedAdStartPosition(), adPreferences.getFeedAdFrequency());

        siteId = String.valueOf(new ConfigHelper(getContext()).getWikiData().getId());

        feedAdsProvider = AdsProviderFactory.getHomeFeedAdsProvider(getContext());

        // The cast is done once in onCreate and reused by the header inserts, the listeners and
        // onDestroyView.
        appBarLayoutCallback = (AppBarLayoutCallback) getActivity();
        bottomBarLayoutCallback = (BottomBarLayoutCallback) getActivity();

        // A saved bundle means the fragment is being re-created, so the retained presenter is
        // looked up; if none is found, presenter stays null and the branch below builds one.
        if (savedInstanceState != null) {
            presenter = (HomeFeedPresenter) RetainFragmentHelper.getObjectOrNull(this, getFragmentManager());
            coordinatorLayoutState = savedInstanceState.getParcelable(KEY_COORDINATOR_LAYOUT_STATE);
        }

        if (presenter == null) {
            // The main-thread and io schedulers go to the presenter, which then decides itself
            // where work runs and where results are delivered.
            presenter = new HomeFeedPresenter(contentId,
                                              new DefaultModuleDataProvider(new ModulesHelper(getContext())),
                                              new NetworkStateProviderImpl(getContext()),
                                              new DefaultVideoDataProvider(),
                                              strategy,
                                              AndroidSchedulers.mainThread(),
                                              Schedulers.io(),
                                              CachedFeedRepository.get(),
                                              new RelatedItemsInjector()
            );
            // Registers the new presenter so that the lookup in the next re-creation returns this
            // same instance.
            RetainFragmentHelper.setObject(this, getFragmentManager(), presenter);
        }

        // These values are pushed on every onCreate, including one with a retained presenter, so
        // after a rotation the presenter gets the new orientation and can emit the header that
        // matches it.
        DeviceType deviceType = TabletUtils.isInTabletMode(getContext()) ? DeviceType.TABLET : DeviceType.PHONE;
        presenter.deviceTypeObserver().onNext(deviceType);

        Orientation orientation = getResources().getConfiguration().orientation == ORIENTATION_PORTRAIT ?
            Orientation.PORTRAIT : Orientation.LANDSCAPE;
        presenter.orientationObserver().onNext(orientation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home_feed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before initializeViews, which uses recyclerView, and before the subscriptions
        // below, which use viewAnimator and the error and retry views.
        bindViews(view);

        // Builds the adapter and registers the listeners; the feed items subscription below calls
        // the adapter field, so it has to exist first.
        initializeViews(getContext());

        // Every stream goes into one composite so onDestroyView can drop them all at once; the
        // presenter outlives the view, and live subscriptions would keep calling into destroyed
        // views. Taps on the loading-error view, the offline view and the retry button are merged
        // and mapped to Void, so any of them restarts loading through startLoadingObserver. Ad
        // readiness is awaited on the io scheduler and delivered on the main thread to
        // adsLoadedObserver.
        subscription.addAll(presenter.showPortraitCarouselObservable()
                                     .subscribe(showCarousel(Orientation.PORTRAIT)),

                            presenter.showLandscapeCarouselObservable()
                                     .subscribe(showCarousel(Orientation.LANDSCAPE)),

                            presenter.showPortraitGridObservable()
                                     .subscribe(showGrid(Orientation.PORTRAIT)),

                            presenter.showLandscapeGridObservable()
                                     .subscribe(showGrid(Orientation.LANDSCAPE)),


                            presenter.feedAdapterItemsObservable()
                                     .subscribe(new Action1<List<BaseAdapterItem>>() {
                                         @Override
                                         public void call(List<BaseAdapterItem> baseAdapterItems) {
                                             // The whole list is handed to the adapter and then
                                             // fully rebound; no item-level change notifications
                                             // are computed.
                                             adapter.call(baseAdapterItems);
                                             adapter.notifyDataSetChanged();
                                         }
                                     }),

                            presenter.viewChildObservable()
                                     .map(toViewAnimatorIndex())
                                     .subscribe(RxViewAnimator.setDisplayedChild(viewAnimator)),

                            Observable.merge(RxView.clicks(loadingErrorView),
                                  RxView.clicks(offlineView),
                                  RxView.clicks(retryButton))
                                    .map(RxFunctions.toVoid())
                                    .subscribe(presenter.startLoadingObserver()),

                            presenter.shareButtonClickObservable().subscribe(shareItem()),

                            presenter.addReplyClickObservable().subscribe(openReplyModal()),
                            presenter.createThreadClickObservable().subscribe(discussItem()),
                            presenter.openDiscussionThreadObservable().subscribe(openDiscussion()),

                            presenter.openImageObservable().subscribe(openImageLightbox()),
                            presenter.openWikiArticleObservable().subscribe(openArticle()),
                            presenter.openVideoObservable().subscribe(openVideo()),
                            presenter.openWebViewObservable().subscribe(openWebView()),

                            presenter.articleNameClickObservable().subscribe(openArticle()),

                            presenter.trackHeroItemClickObservable().subscribe(new Action1<FeedItemClickInfo>() {
                                         @Override
                                         public void call(FeedItemClickInfo itemClickInfo) {
                                             // Hero taps are tracked with the item's tracking
                                             // type, its position and its URL; the other item
                                             // trackers below send only the type and the position.
                                             String feedItemTypeName = itemClickInfo.getFeedItemType().getTrackingType();
                                             String url = itemClickInfo.getFeedItem().getUrl();
                                             TrackerUtil.feedHeroItemTapped(feedItemTypeName, itemClickInfo.getPosition(), url);
                                         }
                                     }),

                            presenter.trackItemClickObservable().subscribe(new Action1<FeedItemTrackingInfo>() {
                                @Override
                                public void call(FeedItemTrackingInfo itemInfo) {
                                    String trackingType = itemInfo.getFeedItemType().getTrackingType();
                                    TrackerUtil.feedItemTapped(trackingType, itemInfo.getPosition());
                                }
                            }),

                            presenter.trackAvatarClickObservable().subscribe(new Action1<FeedItemTrackingInfo>() {
                                @Override
                                public void call(FeedItemTrackingInfo itemInfo) {
                                    String trackingType = itemInfo.getFeedItemType().getTrackingType();
                                    TrackerUtil.feedUserTapped(trackingType, itemInfo.getPosition());
                                }
                            }),

                            presenter.trackItemShareObservable().subscribe(new Action1<FeedItemTrackingInfo>() {
                                @Override
                                public void call(FeedItemTrackingInfo itemInfo) {
                                    String trackingType = itemInfo.getFeedItemType().getTrackingType();
                                    TrackerUtil.feedItemShared(trackingType, itemInfo.getPosition());
                                }
                            }),

                            presenter.trackArticleNameClickObservable().subscribe(new Action1<String>() {
                                @Override
                                public void call(String relatedArticleTitle) {
                                    // A ConfigHelper is built for each event to read the wiki
                                    // domain; the last two arguments are fixed labels for this
                                    // screen.
                                    String domain = new ConfigHelper(getContext()).getWikiData().getDomain();
                                    TrackerUtil.articleViewed(domain, relatedArticleTitle, "home", "image");
                                }
                            }),

                            new RxWaitForAds(feedAdsProvider)
                                    .observable()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(presenter.adsLoadedObserver())
        );
    }

    /**
     * Converts a presenter view state into a ViewAnimator child index through
     * HOME_FEED_VIEW_INDEX.
     */
    private Func1<HomeFeedPresenter.HomeFeedView, Integer> toViewAnimatorIndex() {
        return new Func1<HomeFeedPresenter.HomeFeedView, Integer>() {
            @Override
            public Integer call(HomeFeedPresenter.HomeFeedView homeFeedView) {
                return HOME_FEED_VIEW_INDEX.get(homeFeedView);
            }
        };
    }

    /**
     * Returns the handler for one orientation's carousel stream. The header is inflated with the
     * collapsing toolbar container as its parent for layout params but is not attached;
     * addViewToCollapsingToolbarLayout attaches it. Each emission inflates and adds a new header,
     * and the views are removed only by removeViewsFromCollapsingToolbarLayout in onDestroyView.
     */
    private Action1<List<FeedItem>> showCarousel(final Orientation orientation) {
        return new Action1<List<FeedItem>>() {
            @Override
            public void call(List<FeedItem> feedItems) {
                int layoutRes = orientation == Orientation.PORTRAIT ?
                        R.layout.home_feed_carousel_portrait :
                        R.layout.home_feed_carousel_landscape;
                View carouselHeader = LayoutInflater
                        .from(getContext())
                        .inflate(layoutRes, appBarLayoutCallback.getCollapsingToolbarContainer(), false);

                ViewPager carouselPager = (ViewPager) carouselHeader.findViewById(R.id.home_feed_carousel_pager);
                // Taps on carousel pages go to the presenter's heroItemClickObserver, the same
                // observer the grid header uses.
                carouselPager.setAdapter(new HomeFeedCarouselAdapter(getContext(), feedItems,
                                                                     presenter.heroItemClickObserver()));
                carouselPager.setPageTransformer(false, new HomeFeedCarouselTransformer());

                CirclePageIndicator carouselIndicator =
                        (CirclePageIndicator) carouselHeader.findViewById(R.id.home_feed_carousel_indicator);
                // Binds the page indicator to this pager, so the indicator follows whichever page
                // is showing.
                carouselIndicator.setViewPager(carouselPager);

                appBarLayoutCallback.addViewToCollapsingToolbarLayout(carouselHeader);
            }
        };
    }

    /**
     * Does the same as showCarousel but inflates the grid layout for the orientation and lets
     * HomeFeedGridAdapter fill it and route taps to heroItemClickObserver.
     */
    private Action1<List<FeedItem>> showGrid(final Orientation orientation) {
        return new Action1<List<FeedItem>>() {
            @Override
            public void call(List<FeedItem> feedItems) {
                int layoutRes = orientation == Orientation.PORTRAIT ?
                        R.layout.home_feed_grid_portrait :
                        R.layout.home_feed_grid_landscape;
                View gridView = LayoutInflater
                        .from(getContext())
                        .inflate(layoutRes, appBarLayoutCallback.getCollapsingToolbarContainer(), false);

                new HomeFeedGridAdapter(getContext())
                        .initViews(gridView, feedItems, presenter.heroItemClickObserver());

                appBarLayoutCallback.addViewToCollapsingToolbarLayout(gridView);
            }
        };
    }

    /**
     * Opens the URL emitted by the presenter in the app's web view activity.
     */
    private Action1<String> openWebView() {
        return new Action1<String>() {
            @Override
            public void call(String url) {
                IntentUtils.startWebViewActivity(getContext(), url);
            }
        };
    }

    /**
     * The cast assumes that openImageObservable emits only clicks on FeedImage items; any other
     * FeedItem would throw ClassCastException. The creator and the article title are null when
     * there is no profile data or no related article.
     */
    private Action1<FeedItemClickInfo> openImageLightbox() {
        return new Action1<FeedItemClickInfo>() {
            @Override
            public void call(FeedItemClickInfo feedItemClickInfo) {
                FeedImage feedImage = (FeedImage) feedItemClickInfo.getFeedItem();
                String featuredImageUrl = feedImage.getImageUrl();
                String imageCreator = feedImage.getProfileData() != null ? feedImage.getProfileData().getUsername() : null;
                String articleTitle = feedImage.hasRelatedArticles() ? feedImage.getFirstRelatedArticle().getTitle() : null;
                Date imageDate = feedImage.getModificationDate();
                String domain = new ConfigHelper(getContext()).getWikiData().getDomain();
                ContentImage currentImage =
                        new ContentImage(feedImage.getImageUrl(), feedImage.getImageWidth(),
                                         feedImage.getImageHeight());
                // The lightbox gets the wiki domain, the image with its width and height, and a
                // share text built from the image URL.
                Intent lightboxIntent = LightboxActivity.getLightboxIntent(LightboxMode.METADATA,
                                                                           getContext(),
                                                                           domain,
                                                                           currentImage,
                                                                           imageCreator,
                                                                           articleTitle,
                                                                           imageDate,
                                                                           getString(R.string.share_photo,
                                                                                     featuredImageUrl));
                HomeFeedFragment.this.startActivity(lightboxIntent);
            }
        };
    }

    /**
     * The discussions IntentUtils is fully qualified because the imported IntentUtils belongs to
     * the commons package.
     */
    private Action1<HomeFeedPresenter.OpenDiscussionsData> openDiscussion() {
        return new Action1<HomeFeedPresenter.OpenDiscussionsData>() {
            @Override
            public void call(HomeFeedPresenter.OpenDiscussionsData openDiscussionsData) {
                Intent individualThreadIntent =
                        com.cydanix.discussions.utils.IntentUtils
                                .getIndividualThreadIntent(getContext(),
                                                           openDiscussionsData.getDomain(),
                                                           openDiscussionsData.getSiteId(),
                                                           openDiscussionsData.getPostId(),
                                                           openDiscussionsData.getThreadTitle());
                HomeFeedFragment.this.startActivity(individualThreadIntent);
            }
        };
    }

    /**
     * Shared by openWikiArticleObservable and articleNameClickObservable. It looks up the wiki
     * data on each call and opens the article with the emitted title.
     */
    private Action1<String> openArticle() {
        return new Action1<String>() {
            @Override
            public void call(String title) {
                ConfigHelper configHelper = new ConfigHelper(getContext());
                Intent intent = IntentActions.getArticleIntent(getContext(), configHelper.getWikiData(), title);
                HomeFeedFragment.this.startActivity(intent);
            }
        };
    }

    /**
     * Hands the video id and provider straight to VideoHandler, which decides how to play it.
     */
    private Action1<HomeFeedPresenter.VideoData> openVideo() {
        return new Action1<HomeFeedPresenter.VideoData>() {
            @Override
            public void call(HomeFeedPresenter.VideoData videoData) {
                VideoHandler.play(getContext(), videoData.getVideoId(), videoData.getProvider());
            }
        };
    }

    /**
     * Builds the text from the item's type and opens a share intent with it; a type that
     * getShareText does not list throws before any activity starts.
     */
    private Action1<FeedItemClickInfo> shareItem() {
        return new Action1<FeedItemClickInfo>() {

            @Override
            public void call(FeedItemClickInfo clickInfo) {
                String shareAction = getShareText(clickInfo.getFeedItemType(), clickInfo.getFeedItem());
                Intent intent = IntentUtils.getShareIntentWithText(shareAction);
                HomeFeedFragment.this.startActivity(intent);
            }
        };
    }

    /**
     * Prefills a new thread with the clicked item's URL. Nothing happens when ModulesHelper has no
     * forum payload for siteId, so on a wiki without a forum the tap does nothing.
     */
    private Action1<FeedItemClickInfo> discussItem() {
        return new Action1<FeedItemClickInfo>() {
            @Override
            public void call(FeedItemClickInfo clickInfo) {
                String articleUrl = clickInfo.getFeedItem().getUrl();
                final String feedItemTypeName = clickInfo.getFeedItemType().getTrackingType();
                ReplyPresenter.EditablePostContent content =
                        new ReplyPresenter.EditablePostContent(null, null, articleUrl, null, null);

                WikiConfigurationResponse.ForumPayload forumPayload =
                        new ModulesHelper(getContext()).getForumPayloadForSiteId(siteId);

                if (forumPayload != null) {
                    String domain = forumPayload.getDomain();

                    startCreateThreadActivity(feedItemTypeName, content, siteId, domain);
                }
            }
        };
    }

    /**
     * Protected so that subclasses can override it. Because it starts the activity for a result,
     * onActivityResult sees REQUEST_CODE_CREATE_THREAD when the screen closes.
     */
    protected void startCreateThreadActivity(final String feedItemTypeName,
                                             final ReplyPresenter.EditablePostContent content,
                                             final String siteId,
                                             final String domain) {
        Intent intent = DiscussionsReplyActivity.getCreateThreadWithContentIntent(getContext(),
                                                                                  siteId,
                                                                                  domain,
                                                                                  "homefeed",
                                                                                  feedItemTypeName, content);
        // startActivityForResult is called on the fragment, not the activity, so the result comes
        // back to this fragment's onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_CREATE_THREAD);
    }

    /**
     * Opens the reply screen for the tapped discussion thread only when a forum payload exists for
     * this wiki; otherwise the tap is ignored.
     */
    private Action1<FeedDiscussionThread> openReplyModal() {
        return new Action1<FeedDiscussionThread>() {
            @Override
            public void call(FeedDiscussionThread feedDiscussionThread) {
                WikiConfigurationResponse.ForumPayload forumPayload =
                        new ModulesHelper(getContext()).getForumPayloadForSiteId(siteId);

                if (forumPayload != null) {
                    startReplyActivity(feedDiscussionThread, siteId, forumPayload);
                }
            }
        };
    }

    /**
     * The thread id is taken out of the thread's URL by UrlUtil; the remaining arguments are the
     * forum domain, a false flag and fixed source labels.
     */
    protected void startReplyActivity(FeedDiscussionThread feedDiscussionThread,
                                      String siteId,
                                      WikiConfigurationResponse.ForumPayload forumPayload) {
        String domain = forumPayload.getDomain();
        String threadId = UrlUtil.getDiscussionsThreadId(feedDiscussionThread.getUrl());

        Intent intent = DiscussionsReplyActivity.getAddReplyIntent(getContext(),
                                                                   siteId,
                                                                   threadId,
                                                                   domain, false,
                                                                   "homefeed",
                                                                   "post");
        HomeFeedFragment.this.startActivity(intent);
    }

    /**
     * Picks a string resource for each item type; for example, WIKI_ARTICLE fills in both the
     * title and the URL, while every other listed type fills in only the URL.
     */
    private String getShareText(FeedItemType feedItemType, FeedItem feedItem) {
        switch (feedItemType) {
            case WIKI_ARTICLE:
                return getString(R.string.share_wiki_article, feedItem.getTitle(), feedItem.getUrl());
            case DISCUSSION_THREAD:
                return getString(R.string.share_discussion_thread, feedItem.getUrl());
            case FANDOM_ARTICLE:
                return getString(R.string.share_fandom_article, feedItem.getUrl());
            case WIKI_VIDEO:
                return getString(R.string.share_video, feedItem.getUrl());
            case WIKI_PHOTO:
                return getString(R.string.share_photo, feedItem.getUrl());
            default:
                // A FeedItemType that this switch does not list ends here, so any new shareable
                // type needs its own case.
                throw new IllegalStateException("Unsupported feed item type.");
        }
    }

    /**
     * Only a create-thread result of RESULT_FIRST_USER leads anywhere; RESULT_OK, RESULT_CANCELED
     * and other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CREATE_THREAD) {
            if (resultCode == Activity.RESULT_FIRST_USER) {
                // The forum payload is looked up again because nothing from the click is kept; if
                // it is missing, no thread list opens.
                WikiConfigurationResponse.ForumPayload forumPayload =
                        new ModulesHelper(getContext()).getForumPayloadForSiteId(siteId);

                if (forumPayload != null) {
                    String domain = forumPayload.getDomain();

                    // Opens the forum's thread list sorted by creation date.
                    Intent intent =
                            com.cydanix.discussions.utils.IntentUtils.getThreadListsIntent(getContext(), domain, siteId, ThreadListRequest.SortType.CREATION_DATE, null);

                    startActivity(intent);
                }
            }
        }
    }

    /**
     * The teardown order matters: the coordinator state is captured while the header views are
     * still in place, and then the listeners, headers, subscriptions and ads are released before
     * super runs.
     */
    @Override
    public void onDestroyView() {

        // Capturing the state here covers a view that is destroyed without onSaveInstanceState,
        // for example while the fragment waits on the back stack, so initializeViews can restore
        // it when the view comes back.
        if (appBarLayoutCallback.getCoordinatorLayout() instanceof CoordinatorLayoutWithState) {
            coordinatorLayoutState =
                    ((CoordinatorLayoutWithState) appBarLayoutCallback.getCoordinatorLayout()).onSaveInstanceState();
        }

        recyclerView.removeOnScrollListener(contentScrollListener);
        appBarLayoutCallback.removeAppBarLayoutOffsetListener(featuredItemsOffsetListener);
        // Removes the carousel or grid header added by showCarousel or showGrid, so the next
        // onViewCreated does not add a second copy.
        appBarLayoutCallback.removeViewsFromCollapsingToolbarLayout();

        // clear unsubscribes every stream but keeps the composite usable for the next
        // onViewCreated.
        if (subscription != null && subscription.hasSubscriptions()) {
            subscription.clear();
        }

        // The ad provider itself stays, and the next onViewCreated waits for its ads again.
        feedAdsProvider.unregisterAds();

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // On a rotation this runs before onDestroyView, so the state is captured here while the
        // view still exists. The key is written only when a state was captured, so restore sees
        // null otherwise.
        if (getView() != null && appBarLayoutCallback.getCoordinatorLayout() instanceof CoordinatorLayoutWithState) {
            coordinatorLayoutState =
                    ((CoordinatorLayoutWithState) appBarLayoutCallback.getCoordinatorLayout()).onSaveInstanceState();
        }
        if (coordinatorLayoutState != null) {
            outState.putParcelable(KEY_COORDINATOR_LAYOUT_STATE, coordinatorLayoutState);
        }
    }

    /**
     * The layout's root view is cast to the ViewAnimator, so the root of fragment_home_feed has to
     * be one.
     */
    private void bindViews(View contentView) {
        viewAnimator = (ViewAnimator) contentView;
        recyclerView = (NestedRecyclerView) contentView.findViewById(R.id.recycler_view);
        retryButton = contentView.findViewById(R.id.retry_btn);
        loadingErrorView = contentView.findViewById(R.id.error_layout);
        offlineView = contentView.findViewById(R.id.no_network);
    }

    private void initializeViews(Context context) {
        // A vertical list whose position is read by ContentScrollListener through
        // findFirstCompletelyVisibleItemPosition.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The maximum window width in pixels is passed to the spacing decoration.
        int maxItemWidth =
                getResources().getDimensionPixelSize(R.dimen.window_max_width);
        recyclerView.addItemDecoration(new FeedItemsSpacingDecoration(context, maxItemWidth));

        // Each holder manager binds one kind of feed item. Every item-showing manager reports taps
        // to the same itemClickObserver, the image manager also reports article-name taps, and the
        // ad manager gets only a context.
        adapter = new UniversalAdapter(ImmutableList.of(
                new FeedFandomArticleHolderManager(presenter.itemClickObserver()),
                new FeedWikiArticleHolderManager(presenter.itemClickObserver()),
                new FeedDiscussionThreadHolderManager(presenter.itemClickObserver()),
                new FeedVideoHolderManager(presenter.itemClickObserver()),
                new FeedImageHolderManager(presenter.itemClickObserver(), presenter.articleNameClickObserver()),
                new FeedAdHolderManager(getContext()),
                new FeedRelatedCarouselFandomArticlesHolderManager(presenter.itemClickObserver())
        ));
        recyclerView.setAdapter(adapter);

        contentScrollListener = new ContentScrollListener(layoutManager);
        recyclerView.addOnScrollListener(contentScrollListener);

        featuredItemsOffsetListener = new FeaturedItemsOffsetListener();
        appBarLayoutCallback.addAppBarLayoutOffsetListener(featuredItemsOffsetListener);

        // The state is only ever captured from a CoordinatorLayoutWithState, so the cast matches.
        // Setting it back to null means it is applied once, and a later view creation does not
        // restore a stale position.
        if (coordinatorLayoutState != null) {

            ((CoordinatorLayoutWithState) appBarLayoutCallback.getCoordinatorLayout())
                    .onRestoreInstanceState(coordinatorLayoutState);

            coordinatorLayoutState = null;
        }
    }

    /**
     * Hides or shows the host's bottom bar from the direction the app bar moves. The offset is 0
     * when the app bar is fully expanded and grows more negative as it collapses. For example,
     * going from -10 to -30 hides the bar, going from -30 to -5 shows it, and an unchanged offset
     * does nothing.
     */
    private class FeaturedItemsOffsetListener implements AppBarLayout.OnOffsetChangedListener {

        /**
         * Starts at 0, the fully expanded position, so the first collapsing offset hides the
         * bottom bar.
         */
        private int lastVerticalOffset = 0;

        @Override
        public void onOffsetChanged(AppBarLayout app, int verticalOffset) {
            if (lastVerticalOffset > verticalOffset) {
                bottomBarLayoutCallback.hideBottomBarLayout();
            } else if (lastVerticalOffset < verticalOffset) {
                bottomBarLayoutCallback.showBottomBarLayout();
            }

            lastVerticalOffset = verticalOffset;
        }
    }

    /**
     * Expands the app bar when an upward scroll comes to rest with the first item fully visible,
     * so the header reappears after the user scrolls back to the top.
     */
    private class ContentScrollListener extends RecyclerView.OnScrollListener {

        /**
         * A negative dy means content moving toward the top of the list; the movement must be
         * faster than 20 pixels per callback. For example, dy -25 counts as an upward scroll,
         * while dy -15 does not.
         */
        private static final int MINIMUM_SCROLL_VALUE = -20;

        private boolean scrolledUp = false;
        private final LinearLayoutManager layoutManager;

        public ContentScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Each callback overwrites the flag, so only the last delta before the list settles
            // decides whether the app bar expands.
            scrolledUp = dy < MINIMUM_SCROLL_VALUE;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // All three must hold: scrolling has stopped, the last movement was upward past the
            // threshold, and item 0 is fully visible. The flag is then reset, so a later idle
            // state without an upward scroll does not expand the app bar again.
            if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && scrolledUp
                    && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                scrolledUp = false;
                appBarLayoutCallback.expandAppBarLayout();
            }
        }
    }

}
