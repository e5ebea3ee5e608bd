/*
 * Static event helpers. Each one sends a fixed action name, with its arguments as the label, to
 * the shared EventTracker.
 */
package com.cydanix.library.tracker;

import android.text.TextUtils;

import com.cydanix.tracker.EventTracker;

/**
 * The app's events, each sent to the registered trackers as an action and a label.
 */
public class TrackerUtil {

    /**
     * Has only static members, so it is never instantiated.
     */
    private TrackerUtil() {
    }

    /**
     * Joins the label parts with "/" in the order given. For example, feedItemTapped("post", 3)
     * sends the label "post/3", and a call with no parts sends an empty label.
     */
    private static void track(String action, Object... labelParts) {
        EventTracker.get().trackEvent(action, TextUtils.join("/", labelParts));
    }

    public static void closeRegistrationLogin() {
        track("registration-login-closed");
    }

    public static void connectFacebook() {
        track("connect-facebook");
    }

    public static void signUpEmail() {
        track("sign-up-email");
    }

    public static void signinOpened() {
        track("sign-in-opened");
    }

    public static void signInFacebook() {
        track("sign-in-facebook");
    }

    /**
     * The label is the sign-in method alone.
     */
    public static void signInSuccess(String method) {
        track("sign-in-success", method);
    }

    /**
     * The label is the domain followed by the name of the screen that opened search.
     */
    public static void articleSearchViewed(String domain, String callerTrackingName) {
        track("search-viewed", domain, callerTrackingName);
    }

    public static void articleSearchFromSuggestion(String domain, String query) {
        track("search-suggestion-tapped", domain, query);
    }

    public static void articleSearchResultTapped(String domain, String title, String query) {
        track("search-result-tapped", domain, title, query);
    }

    public static void categoryViewed(String domain, String categoryTitle, String source) {
        track("category-viewed", domain, categoryTitle, source);
    }

    public static void articleViewed(String domain, String title, String callerTrackingName, String source) {
        track("article-viewed", domain, title, callerTrackingName, source);
    }

    public static void urlShared(String url) {
        track("url-shared", url);
    }

    /**
     * The position is joined as its decimal text: type "video" at position 0 gives "video/0/"
     * followed by the URL.
     */
    public static void feedHeroItemTapped(String type, int position, String url) {
        track("feed-hero-item-tapped", type, position, url);
    }

    public static void feedItemTapped(String type, int position) {
        track("feed-item-tapped", type, position);
    }

    public static void feedUserTapped(String type, int position) {
        track("feed-user-tapped", type, position);
    }

    public static void feedItemShared(String type, int position) {
        track("feed-item-shared", type, position);
    }

    /**
     * The ad helpers use the screen or context, then the domain, as the label; squareAdImpression
     * sends no label.
     */
    public static void feedPostAdImpression(String screen, String domain) {
        track("feed-ad-impression", screen, domain);
    }

    public static void feedPostAdTapped(String screen, String domain) {
        track("feed-ad-tapped", screen, domain);
    }

    public static void squareAdImpression() {
        track("square-ad-impression");
    }

    /**
     * Here context is a text label, not an Android Context.
     */
    public static void squareAdTapped(String context, String domain) {
        track("square-ad-tapped", context, domain);
    }
}
