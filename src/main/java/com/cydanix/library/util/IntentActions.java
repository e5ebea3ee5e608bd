/*
 * Builds intents for wiki pages and for search. Articles and categories become web view intents at
 * the page URL with a title extra, and search opens SearchActivity with the wiki and the caller's
 * tracking name as extras.
 */
package com.cydanix.library.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cydanix.commons.model.WikiData;
import com.cydanix.commons.utils.IntentUtils;
import com.cydanix.library.ui.SearchActivity;

/**
 * Intents of the wiki's pages: an article or a category opens in the web view screen at its URL on the
 * wiki, {@code http://<domain>/wiki/<Title>}.
 */
public class IntentActions {

    private static final String CATEGORY_PREFIX = "Category:";

    private IntentActions() {
    }

    public static Intent getArticleIntent(Context context, WikiData wikiData, String title) {
        return getArticleIntent(context, wikiData, title, title);
    }

    /**
     * The label goes into the "title" extra, kept apart from the page title so that a category can
     * show its bare name.
     */
    public static Intent getArticleIntent(Context context, WikiData wikiData, String title, String label) {
        return IntentUtils.getWebViewIntent(context, getPageUrl(wikiData, title)).putExtra("title", label);
    }

    public static Intent getCategoryIntent(Context context, WikiData wikiData, String categoryTitle) {
        // Category "Foo" opens the page "Category:Foo" but is labelled "Foo".
        return getArticleIntent(context, wikiData, CATEGORY_PREFIX + categoryTitle, categoryTitle);
    }

    public static Intent getSearchIntent(Context context, WikiData wikiData, String callersTrackingName) {
        return new Intent(context, SearchActivity.class).putExtra(SearchActivity.EXTRA_WIKI_DATA, wikiData)
                .putExtra(SearchActivity.EXTRA_CALLERS_TRACKING_NAME, callersTrackingName);
    }

    private static String getPageUrl(WikiData wikiData, String title) {
        // Spaces become underscores, and everything except letters, digits, unreserved marks, "/"
        // and ":" is percent-encoded. For example, "Category:Foo Bar" gives "Category:Foo_Bar" and
        // "A&B" gives "A%26B".
        return "http://" + wikiData.getDomain() + "/wiki/" + Uri.encode(title.replace(' ', '_'), "/:");
    }
}
