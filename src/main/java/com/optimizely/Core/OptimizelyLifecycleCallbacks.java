/*
 * Counts started activities to tell when the app enters or leaves the foreground. Going from zero
 * to one started activity sets the foreground flag. Going from one to zero clears it and
 * dispatches the queued events. The remaining lifecycle callbacks do nothing.
 */
package com.optimizely.Core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.optimizely.EditorModule;
import com.optimizely.Optimizely;
import com.optimizely.ViewModule;

/**
 * Follows the app between foreground and background: the first started activity brings it to the
 * foreground, the last stopped one sends it to the background, which dispatches the queued events.
 */
public class OptimizelyLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private final Optimizely optimizely;
    @Nullable private final EditorModule editorModule;
    @Nullable private final ViewModule viewModule;
    /**
     * Activities started but not yet stopped. The count stays correct only while every start is
     * matched by a stop.
     */
    private int startedActivities = 0;

    public OptimizelyLifecycleCallbacks(Optimizely optimizely, @Nullable EditorModule editorModule, @Nullable ViewModule viewModule) {
        this.optimizely = optimizely;
        this.editorModule = editorModule;
        this.viewModule = viewModule;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment tests the old value, so only the first start acts. For example, 0 to 1
        // sets the foreground flag, while 1 to 2 does nothing.
        if (startedActivities++ == 0) {
            Optimizely.setAppInForeground(true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement tests the new value. When the next activity starts before the previous one
        // stops, the count goes 1, 2, 1 and never hits zero, so switching activities is not
        // treated as leaving the app.
        if (--startedActivities == 0) {
            Optimizely.setAppInForeground(false);
            optimizely.dispatchEvents();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
