package com.optimizely;

import android.app.PendingIntent;

import com.google.gson.JsonObject;

/**
 * Stand-in for the SDK's optional editor module (visual editor and preview). No editor module ships
 * with the app, so nothing implements this; every caller checks it for null.
 */
public interface EditorModule {

    void launchPreviewActivity(PendingIntent pendingIntent);

    void sendObjectImmediate(JsonObject object);

    void replayPreviewSettings();

    void setupEditMode();

    void setupPreviewMode();

    void start();

    void setViewModule(ViewModule viewModule);

    void initialize(boolean showFloatingButton);
}
