package com.optimizely;

import android.view.View;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the SDK's optional view module (visual experiments). No view module ships with the
 * app, so nothing implements this; every caller checks it for null.
 */
public interface ViewModule {

    void setEditorModule(EditorModule editorModule);

    void trackViewGoal(String goal);

    void setOptimizelyId(String optimizelyId, View view);

    void initialize(OkHttpClient httpClient);

    void sendToEditor(OptimizelyEditorModule editorModule);
}
