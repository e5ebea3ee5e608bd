/*
 * Plain JUnit tests, with no Android runtime, of the pure steps that turn a feed response into
 * rows. FeedItems.from splits off header items, RelatedItemsInjector places related articles, and
 * FeedItemConverter interleaves ad rows according to a FeedAdStrategy. The factories build minimal
 * items whose id doubles as URL path and title, so each assertion compares the objects built here.
 */
package com.cydanix.library.ui.homefeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appunite.rx.android.adapter.BaseAdapterItem;
import com.cydanix.api.model.homefeed.BaseFeedItem;
import com.cydanix.api.model.homefeed.FeedCarouselWikiArticle;
import com.cydanix.api.model.homefeed.FeedFandomArticle;
import com.cydanix.api.model.homefeed.FeedItem;
import com.cydanix.api.model.homefeed.FeedWikiArticle;
import com.cydanix.api.model.homefeed.ProfileData;
import com.cydanix.api.response.HomeFeedResponse;
import com.cydanix.library.ui.homefeed.adapter.FeedAdItem;
import com.cydanix.library.ui.homefeed.adapter.FeedFandomArticleItem;
import com.cydanix.library.ui.homefeed.adapter.FeedRelatedCarousel;
import com.cydanix.library.ui.homefeed.adapter.FeedWikiArticleItem;
import com.cydanix.singlewikia.ui.homefeed.FeedAdStrategy;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** The rules the home feed rests on: header split, related articles, ad slots. */
public class HomeFeedRulesTest {

    /**
     * A null image makes the article count as having no image, which the header split skips.
     */
    private static FeedWikiArticle article(String id, String image) {
        return new FeedWikiArticle(id, "http://h/" + id, id, image, new Date(), "", new ProfileData(null, "Ed", null));
    }

    /**
     * The varargs become the article's related list, which may be empty.
     */
    private static FeedFandomArticle fandom(String id, FeedWikiArticle... related) {
        return new FeedFandomArticle(id, "http://h/" + id, id, null, new Date(), null, null, Arrays.asList(related));
    }

    @Test
    public void headerTakesTheFirstItemsWithImages() {
        FeedWikiArticle a = article("a", "a.png"), b = article("b", null), c = article("c", "c.png"), d = article("d", "d.png");
        HomeFeedResponse response = new HomeFeedResponse(Arrays.<FeedItem>asList(a, b, c, d), HttpURLConnection.HTTP_OK);

        // With a limit of 2, a and c are the first items with images. b has none and d is past the
        // limit, so both stay in the rows in their original order.
        FeedItems two = FeedItems.from(response, 2);
        assertEquals(Arrays.asList(a, c), two.getHeaderItems());
        assertEquals(Arrays.<BaseFeedItem>asList(b, d), two.getItems());

        // A limit of zero gives an empty header and leaves all four items as rows.
        FeedItems none = FeedItems.from(response, 0);
        assertTrue(none.getHeaderItems().isEmpty());
        assertEquals(4, none.getItems().size());
    }

    @Test
    public void relatedArticlesFollowTheirItemOnceAndSeveralMakeACarousel() {
        FeedWikiArticle r1 = article("r1", null), r2 = article("r2", null), r3 = article("r3", null), x = article("x", null);
        FeedFandomArticle f1 = fandom("f1", r1), f2 = fandom("f2", r2, r3), f3 = fandom("f3", x);

        // f1's single related article follows it as a plain row. f2's two related articles become
        // one carousel row. f3's related x is already a feed item right after f3, and it appears
        // only once. That makes six rows.
        List<BaseFeedItem> items = new RelatedItemsInjector().inject(
                new FeedItems(Collections.<FeedItem>emptyList(), Arrays.<BaseFeedItem>asList(f1, f2, f3, x))).getItems();

        assertEquals(6, items.size());
        assertEquals(Arrays.<BaseFeedItem>asList(f1, r1, f2), items.subList(0, 3));
        assertEquals(Arrays.<FeedItem>asList(r2, r3), ((FeedCarouselWikiArticle) items.get(3)).getFeedItems());
        assertEquals(Arrays.<BaseFeedItem>asList(f3, x), items.subList(4, 6));
    }

    @Test
    public void adsGoAtStrategyPositionsAndCarouselsStayAheadOfTheirAd() {
        BaseFeedItem carousel = new FeedCarouselWikiArticle(Arrays.asList(article("r1", null), article("r2", null)));
        // With FeedAdStrategy(1, 2), the carousel stays right after the fandom article it follows,
        // so ad 0 comes after the carousel instead of between them. Ad 1 follows one row later,
        // before c.
        List<BaseAdapterItem> rows = new FeedItemConverter(new FeedAdStrategy(1, 2)).convert(
                Arrays.asList(fandom("a"), carousel, article("b", null), article("c", null)));

        assertEquals(6, rows.size());
        assertTrue(rows.get(0) instanceof FeedFandomArticleItem);
        assertTrue(rows.get(1) instanceof FeedRelatedCarousel);
        assertEquals(0, ((FeedAdItem) rows.get(2)).getAdPosition());
        assertTrue(rows.get(3) instanceof FeedWikiArticleItem);
        assertEquals(1, ((FeedAdItem) rows.get(4)).getAdPosition());
        assertTrue(rows.get(5) instanceof FeedWikiArticleItem);
    }
}
