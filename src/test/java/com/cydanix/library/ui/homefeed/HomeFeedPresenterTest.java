/*
 * Robolectric tests of the home feed presenter and its cached feed repository, run against a local
 * HTTP server. start builds the presenter with the app's real providers and subscribes three lists
 * to it: view states, adapter row lists and header lists. It then pushes device type, orientation
 * and an ad-load signal. waitFor spins the main looper until the last recorded view state is the
 * awaited one. The repository is a process-wide singleton, so setUp empties its cache by
 * reflection. One test swaps the server for a raw socket so it can hold requests and answer them
 * one at a time.
 */
package com.cydanix.library.ui.homefeed;

import static com.cydanix.library.ui.homefeed.FeedItemClickInfo.Type.DISCUSSION;
import static com.cydanix.library.ui.homefeed.FeedItemClickInfo.Type.ITEM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.cydanix.api.model.homefeed.FeedDiscussionThread;
import com.cydanix.api.model.homefeed.FeedItem;
import com.cydanix.api.request.base.BaseRequest;
import com.cydanix.api.response.HomeFeedResponse;
import com.cydanix.commons.ads.AdsProviderFactory;
import com.cydanix.commons.ads.RxWaitForAds;
import com.cydanix.commons.utils.NetworkStateProviderImpl;
import com.cydanix.library.ui.homefeed.HomeFeedPresenter.HomeFeedView;
import com.cydanix.library.ui.homefeed.adapter.BaseFeedItem;
import com.cydanix.library.ui.homefeed.adapter.FeedAdItem;
import com.cydanix.library.ui.homefeed.adapter.FeedDiscussionThreadItem;
import com.cydanix.library.ui.homefeed.adapter.FeedFandomArticleItem;
import com.cydanix.library.ui.homefeed.adapter.FeedImageItem;
import com.cydanix.library.ui.homefeed.adapter.FeedRelatedCarousel;
import com.cydanix.library.ui.homefeed.adapter.FeedVideoItem;
import com.cydanix.library.ui.homefeed.adapter.FeedWikiArticleItem;
import com.cydanix.singlewikia.module.ConfigHelper;
import com.cydanix.singlewikia.module.ModulesHelper;
import com.cydanix.singlewikia.ui.homefeed.CachedFeedRepository;
import com.cydanix.singlewikia.ui.homefeed.DefaultModuleDataProvider;
import com.cydanix.singlewikia.ui.homefeed.DefaultVideoDataProvider;
import com.cydanix.singlewikia.ui.homefeed.FeedAdStrategy;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.observers.TestSubscriber;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedPresenterTest {

    /**
     * Every view state the presenter emits, in order; the last element is the current state.
     */
    private final List<HomeFeedView> views = new ArrayList<>();
    /**
     * One entry per emitted list of adapter rows.
     */
    private final List<List<BaseAdapterItem>> rows = new ArrayList<>();
    /**
     * One entry per emission of the portrait carousel's items.
     */
    private final List<List<FeedItem>> header = new ArrayList<>();
    private LocalServer server;
    private HomeFeedPresenter presenter;
    private ConnectivityManager connectivity;
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        // The app's own settings name the server: it is started on their port.
        server = LocalServer.start(Uri.parse(BaseRequest.getServicesUrl()).getPort());
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so a test that sets the active network to null can restore the device's original
        // network.
        network = connectivity.getActiveNetworkInfo();
        // The repository is one per process and keeps what other tests loaded: start without it.
        Field cache = CachedFeedRepository.class.getDeclaredField("cachedSubjects");
        // The field is private; setAccessible lets the test reach the map on the singleton and
        // clear it.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(CachedFeedRepository.get())).clear();
    }

    @After
    public void tearDown() {
        // Tests that restart the server store the new instance in this field, so this stops
        // whichever server is running last.
        server.stop();
    }

    /**
     * Polls for up to 200 rounds of 25 ms, about five seconds. Each round idles the main looper,
     * where the presenter delivers its results. The final assertion fails with the last state seen
     * if the awaited one never came.
     */
    private void waitFor(HomeFeedView view) throws InterruptedException {
        for (int i = 0; i < 200 && views.get(views.size() - 1) != view; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(view, views.get(views.size() - 1));
    }

    private void start() {
        Context context = RuntimeEnvironment.getApplication();
        // The configuration is fetched first, and blocking, because the wiki id and module data
        // below are read from it.
        new ConfigHelper(context).refreshConfiguration().toBlocking().single();
        // Work runs on the io scheduler and results are observed on the main thread, which is why
        // waitFor must idle the main looper. With FeedAdStrategy(5, 30), the first test's expected
        // rows hold one ad, placed after five rows.
        presenter = new HomeFeedPresenter(String.valueOf(new ConfigHelper(context).getWikiData().getId()),
                new DefaultModuleDataProvider(new ModulesHelper(context)), new NetworkStateProviderImpl(context),
                new DefaultVideoDataProvider(), new FeedAdStrategy(5, 30), AndroidSchedulers.mainThread(),
                Schedulers.io(), CachedFeedRepository.get(), new RelatedItemsInjector());
        // Subscribed before any input is pushed, so the first state, SPINNER, is recorded.
        presenter.viewChildObservable().subscribe(new Action1<HomeFeedView>() {
            @Override
            public void call(HomeFeedView view) {
                views.add(view);
            }
        });
        presenter.feedAdapterItemsObservable().subscribe(new Action1<List<BaseAdapterItem>>() {
            @Override
            public void call(List<BaseAdapterItem> items) {
                rows.add(items);
            }
        });
        presenter.showPortraitCarouselObservable().subscribe(new Action1<List<FeedItem>>() {
            @Override
            public void call(List<FeedItem> items) {
                header.add(items);
            }
        });
        // Phone in portrait: the header items go to the portrait carousel stream.
        presenter.deviceTypeObserver().onNext(HomeFeedPresenter.DeviceType.PHONE);
        presenter.orientationObserver().onNext(HomeFeedPresenter.Orientation.PORTRAIT);
        // Ad loading runs on the io scheduler and reports into the presenter's ads-loaded input.
        new RxWaitForAds(AdsProviderFactory.getHomeFeedAdsProvider(context)).observable()
                .subscribeOn(Schedulers.io()).subscribe(presenter.adsLoadedObserver());
    }

    @Test
    public void loadsFeedShowsErrorsAndRetries() throws Exception {
        // With the server failing every request, the first load goes from SPINNER to
        // LOADING_ERROR.
        server.setFailing(true);
        start();
        assertEquals(HomeFeedView.SPINNER, views.get(0));
        waitFor(HomeFeedView.LOADING_ERROR);

        // Even with no server listening, the retry ends in LOADING_ERROR, because the device still
        // reports a network.
        server.stop();
        presenter.startLoadingObserver().onNext(null);
        waitFor(HomeFeedView.LOADING_ERROR);

        // A null active network gives CONNECTION_ERROR. The full list shows that, unlike the two
        // earlier loads, this one goes straight to the error without a SPINNER.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        presenter.startLoadingObserver().onNext(null);
        waitFor(HomeFeedView.CONNECTION_ERROR);
        assertEquals(Arrays.asList(HomeFeedView.SPINNER, HomeFeedView.LOADING_ERROR, HomeFeedView.SPINNER,
                HomeFeedView.LOADING_ERROR, HomeFeedView.CONNECTION_ERROR), views);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The new server reuses the old port, because the presenter keeps requesting the
        // configured URL.
        server = LocalServer.start(server.getPort());
        presenter.startLoadingObserver().onNext(null);
        waitFor(HomeFeedView.FEED);

        // The failed loads emitted no rows, so the successful load gives the first and only row
        // list.
        assertEquals(1, rows.size());
        List<Class<?>> kinds = new ArrayList<>();
        for (BaseAdapterItem row : rows.get(0)) {
            kinds.add(row.getClass());
        }
        // Expected order: a fandom article's related articles follow it as a carousel, and the
        // single ad row comes after the first five rows.
        assertEquals(Arrays.<Class<?>>asList(FeedDiscussionThreadItem.class, FeedFandomArticleItem.class,
                FeedRelatedCarousel.class, FeedDiscussionThreadItem.class, FeedFandomArticleItem.class, FeedAdItem.class,
                FeedWikiArticleItem.class, FeedWikiArticleItem.class, FeedImageItem.class, FeedVideoItem.class), kinds);
        // The first four items with images make up the portrait carousel, starting with wa-1.
        assertEquals(4, header.get(0).size());
        assertEquals("wa-1", header.get(0).get(0).getId());

        // Turned into a landscape tablet: a grid of 3 from the same response, the 4th image item back in the list.
        final List<List<FeedItem>> grid = new ArrayList<>();
        // Both new inputs are pushed synchronously, and the grid and rows are checked at once,
        // without idling the looper.
        presenter.showLandscapeGridObservable().subscribe(new Action1<List<FeedItem>>() {
            @Override
            public void call(List<FeedItem> items) {
                grid.add(items);
            }
        });
        presenter.deviceTypeObserver().onNext(HomeFeedPresenter.DeviceType.TABLET);
        presenter.orientationObserver().onNext(HomeFeedPresenter.Orientation.LANDSCAPE);
        assertEquals(1, grid.size());
        assertEquals(3, grid.get(0).size());
        // The re-split rebuilds the rows, and fa-1 is now the second row.
        List<BaseAdapterItem> list = rows.get(rows.size() - 1);
        assertEquals("fa-1", ((FeedFandomArticleItem) list.get(1)).getFeedItem().getId());
    }

    @Test
    public void routesItemClicksByKind() throws Exception {
        start();
        waitFor(HomeFeedView.FEED);
        // Every open and click stream adds to this one list, so its order is the order of the
        // clicks that produced anything.
        final List<Object> opened = new ArrayList<>();
        Action1<Object> record = new Action1<Object>() {
            @Override
            public void call(Object target) {
                opened.add(target);
            }
        };
        presenter.openDiscussionThreadObservable().subscribe(record);
        presenter.openWebViewObservable().subscribe(record);
        presenter.openVideoObservable().subscribe(record);
        presenter.openWikiArticleObservable().subscribe(record);
        presenter.addReplyClickObservable().subscribe(record);
        presenter.createThreadClickObservable().subscribe(record);
        // Items are keyed by id from both the list rows and the header, so each click uses the
        // very object the presenter emitted.
        Map<String, FeedItem> items = new HashMap<>();
        for (BaseAdapterItem row : rows.get(0)) {
            if (row instanceof BaseFeedItem) {
                FeedItem item = ((BaseFeedItem<?>) row).getFeedItem();
                items.put(item.getId(), item);
            }
        }
        for (FeedItem item : header.get(0)) {
            items.put(item.getId(), item);
        }

        String base = BaseRequest.getServicesUrl();
        // A thread whose link names no thread opens nothing, and later clicks still open theirs.
        FeedItem noThread = new FeedDiscussionThread("dt-x", base + "/wiki/Talk", "Talk", null, new Date(), null,
                "General", null, null);
        // A thread whose link carries no thread id, built with the services base so it looks like
        // the real ones.
        presenter.itemClickObserver().onNext(new FeedItemClickInfo(FeedItemType.DISCUSSION_THREAD, 0, noThread, ITEM));
        presenter.itemClickObserver().onNext(new FeedItemClickInfo(FeedItemType.DISCUSSION_THREAD, 0, items.get("dt-1"), ITEM));
        // wv-2 goes to the item click stream and wv-1 to the hero click stream. The two video
        // items lead to different targets, as the assertions below show.
        presenter.itemClickObserver().onNext(new FeedItemClickInfo(FeedItemType.WIKI_VIDEO, 9, items.get("wv-2"), ITEM));
        presenter.heroItemClickObserver().onNext(new FeedItemClickInfo(FeedItemType.WIKI_VIDEO, 2, items.get("wv-1"), ITEM));
        presenter.itemClickObserver().onNext(new FeedItemClickInfo(FeedItemType.FANDOM_ARTICLE, 1, items.get("fa-2"), ITEM));
        presenter.itemClickObserver().onNext(new FeedItemClickInfo(FeedItemType.WIKI_ARTICLE, 7, items.get("wa-2"), ITEM));
        // These two are clicks on the discussion part of an item rather than the item itself.
        presenter.itemClickObserver().onNext(new FeedItemClickInfo(FeedItemType.DISCUSSION_THREAD, 0, items.get("dt-1"), DISCUSSION));
        presenter.itemClickObserver().onNext(new FeedItemClickInfo(FeedItemType.FANDOM_ARTICLE, 1, items.get("fa-2"), DISCUSSION));

        // Eight clicks give seven entries, because the thread link without a thread id produced
        // nothing.
        assertEquals(7, opened.size());
        HomeFeedPresenter.OpenDiscussionsData thread = (HomeFeedPresenter.OpenDiscussionsData) opened.get(0);
        // The thread's link is split into the services domain, the site id and the post id.
        assertEquals(Arrays.asList(base, "1001", "3001"), Arrays.asList(thread.getDomain(), thread.getSiteId(), thread.getPostId()));
        // The item click on wv-2 yields its file page URL, while the hero click on wv-1 yields a
        // VideoData with its video id.
        assertEquals(base + "/wiki/File:Interview", opened.get(1));
        assertEquals("trailer01", ((HomeFeedPresenter.VideoData) opened.get(2)).getVideoId());
        // The fandom article yields its URL, and the wiki article yields its title, "Dusk".
        assertEquals(base + "/f/p/fa-2", opened.get(3));
        assertEquals("Dusk", opened.get(4));
        // The discussion part of a thread yields the item itself; the discussion part of a fandom
        // article yields the whole click info.
        assertEquals(items.get("dt-1"), opened.get(5));
        assertEquals("fa-2", ((FeedItemClickInfo) opened.get(6)).getFeedItem().getId());
    }

    @Test
    public void aFeedAskedForWhileARequestFailsOrIsLeftStillComes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new ConfigHelper(context).refreshConfiguration().toBlocking().single();
        String wikiId = String.valueOf(new ConfigHelper(context).getWikiData().getId());
        CachedFeedRepository repository = CachedFeedRepository.get();
        // Stopped so that the raw socket below can bind the same port.
        server.stop();
        // In the server's place, a socket that answers each request only when the test says so.
        ServerSocket held = new ServerSocket(server.getPort(), 10, InetAddress.getByName("127.0.0.1"));
        // accept waits at most 10 s, so a request that never comes fails the test instead of
        // hanging it.
        held.setSoTimeout(10000);

        // A prefetch in flight fails: the feed asked for meanwhile gets the failure.
        repository.preFetch(wikiId);
        // Blocking until the prefetch request has arrived guarantees that the feed below is asked
        // for while that request is in flight.
        Socket prefetch = acceptRequest(held);
        TestSubscriber<HomeFeedResponse> waiter = new TestSubscriber<>();
        repository.feedObservable(wikiId).subscribe(waiter);
        answerWithServerError(prefetch);
        waiter.awaitTerminalEvent(5, TimeUnit.SECONDS);
        // The waiter receives exactly one value, and it is null: the prefetch's failure reaches it
        // as a null response.
        waiter.assertValue(null);

        // A request left before it answers: the next call makes its own request.
        Subscription left = repository.feedObservable(wikiId).subscribeOn(Schedulers.io()).subscribe();
        Socket leftRequest = acceptRequest(held);
        // The subscriber leaves before any answer, and the socket is then closed. The next call is
        // answered with a success from the restarted server, which only a new request could bring.
        left.unsubscribe();
        leftRequest.close();
        held.close();
        server = LocalServer.start(server.getPort());
        TestSubscriber<HomeFeedResponse> next = new TestSubscriber<>();
        repository.feedObservable(wikiId).subscribeOn(Schedulers.io()).subscribe(next);
        next.awaitTerminalEvent(5, TimeUnit.SECONDS);
        assertTrue(next.getOnNextEvents().get(0).isSuccess());
    }

    /** Accepts the next request and reads its headers. */
    private static Socket acceptRequest(ServerSocket serverSocket) throws Exception {
        // Reads the request line and headers up to the blank line that ends them; any body is left
        // unread.
        Socket socket = serverSocket.accept();
        BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        while (!request.readLine().isEmpty()) {
            // the request's headers
        }
        return socket;
    }

    private static void answerWithServerError(Socket socket) throws Exception {
        // A 500 with an empty body and Connection: close, so the client reads a complete response
        // and does not reuse the socket.
        socket.getOutputStream().write("HTTP/1.1 500 Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                .getBytes(StandardCharsets.UTF_8));
        socket.close();
    }
}
