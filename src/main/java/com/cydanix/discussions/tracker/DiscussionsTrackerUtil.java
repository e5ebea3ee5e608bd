/*
 * Turns each discussions UI event into one call on the shared EventTracker, with a fixed action
 * name and a label built from the event's details. Every public method goes through track, so the
 * label format is set in one place. Methods with no details send an empty label.
 */
package com.cydanix.discussions.tracker;

import android.text.TextUtils;

import com.cydanix.api.request.discussion.ModerationType;
import com.cydanix.tracker.EventTracker;

/**
 * The discussions' events, each sent to the registered trackers as an action and a label.
 */
public class DiscussionsTrackerUtil {

    /**
     * Only static methods; the class is never instantiated.
     */
    private DiscussionsTrackerUtil() {
    }

    /**
     * Joins the label parts with slashes, using each part's string form, so postReport("feed",
     * "spam") gives the label feed/spam.
     */
    private static void track(String action, Object... labelParts) {
        EventTracker.get().trackEvent(action, TextUtils.join("/", labelParts));
    }

    public static void postCardTapped(String context) {
        track("discussion-post-card-tapped", context);
    }

    public static void morePostActions(String context) {
        track("discussion-more-post-actions", context);
    }

    public static void postReport(String context, String type) {
        track("discussion-post-report", context, type);
    }

    public static void postApprove(String context, String type) {
        track("discussion-post-approve", context, type);
    }

    /**
     * The label ends with the moderation type's path rather than the enum's name.
     */
    public static void postModeration(String context, ModerationType type) {
        track("discussion-post-moderation", context, type.getPath());
    }

    public static void pullToRefresh(String context) {
        track("discussion-pull-to-refresh", context);
    }

    public static void postMore() {
        track("discussion-post-more");
    }

    public static void repliesTapped(String context) {
        track("discussion-replies-tapped", context);
    }

    public static void discussionProfileTapped() {
        track("discussion-profile-tapped");
    }

    public static void userTapped(String context) {
        track("discussion-user-tapped", context);
    }

    public static void postShare(String context) {
        track("discussion-post-share", context);
    }

    public static void replyMore() {
        track("discussion-reply-more");
    }

    public static void addMedia(String context) {
        track("discussion-add-media", context);
    }

    public static void filterDrawerOpened() {
        track("discussion-filter-opened");
    }

    /**
     * The count becomes the label as text, so 3 selected categories give the label 3.
     */
    public static void filterDrawerClosed(Integer selectedCategories) {
        track("discussion-filter-closed", selectedCategories);
    }

    public static void trendingPostTapped() {
        track("discussion-trending-tapped");
    }

    public static void latestPostTapped() {
        track("discussion-latest-tapped");
    }

    public static void postAdImpression() {
        track("discussion-ad-impression");
    }

    /**
     * The label is the context and the ad's domain, joined as context/domain.
     */
    public static void postAdTapped(String context, String domain) {
        track("discussion-ad-tapped", context, domain);
    }

    /**
     * One method covers both directions: true sends discussion-upvote, false sends
     * discussion-upvote-removed, with the same source/label pair.
     */
    public static void upvote(String source, String label, boolean upVote) {
        track(upVote ? "discussion-upvote" : "discussion-upvote-removed", source, label);
    }
}
