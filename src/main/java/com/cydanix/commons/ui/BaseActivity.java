package com.cydanix.commons.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens; the trackers get their lifecycle through the Application.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The screen's name in tracked events.
     */
    public String getTrackingName() {
        return getClass().getSimpleName();
    }
}
