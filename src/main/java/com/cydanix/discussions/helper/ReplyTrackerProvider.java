/*
 * Sends one tracking event when the composer posts, named after the action type and labelled with
 * where the composer was opened.
 */
package com.cydanix.discussions.helper;

import android.text.TextUtils;

import com.cydanix.discussions.java.presenter.ReplyPresenter;
import com.cydanix.tracker.EventTracker;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks what the composer sends, labelled with the screen it was opened from and how.
 */
public class ReplyTrackerProvider {

    private final ReplyPresenter.ActionType actionType;
    private final String trackingContext;
    @Nullable
    private final String trackingType;

    public ReplyTrackerProvider(ReplyPresenter.ActionType actionType, String trackingContext,
                                @Nullable String trackingType) {
        this.actionType = actionType;
        this.trackingContext = trackingContext;
        this.trackingType = trackingType;
    }

    public void trackPostSent() {
        // The event name is the enum constant lowercased with '_' made '-', so a constant named
        // ABC_DEF gives "abc-def"; the label is the context alone when the type is null or empty,
        // else "context/type".
        EventTracker.get().trackEvent(actionType.name().toLowerCase().replace('_', '-'),
                TextUtils.isEmpty(trackingType) ? trackingContext : trackingContext + "/" + trackingType);
    }
}
