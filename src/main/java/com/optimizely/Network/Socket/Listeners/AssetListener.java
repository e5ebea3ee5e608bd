/*
 * Observes a WebSocket connection and reacts only to text messages: each incoming text frame,
 * whatever its payload, makes the view module send to the editor module given at construction.
 * Open, close, raw-text and binary events are ignored.
 */
package com.optimizely.Network.Socket.Listeners;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.optimizely.Network.websocket.WebSocket;
import com.optimizely.OptimizelyEditorModule;
import com.optimizely.ViewModule;

public class AssetListener implements WebSocket.WebSocketConnectionObserver {

    private OptimizelyEditorModule editorModule;

    @Nullable
    private ViewModule viewModule;

    public AssetListener(@NonNull OptimizelyEditorModule editorModule, @Nullable ViewModule viewModule) {
        this.editorModule = editorModule;
        this.viewModule = viewModule;
    }

    @Override
    public void onOpen() {

    }

    @Override
    public void onClose(WebSocketCloseNotification code, String reason) {

    }

    @Override
    public void onTextMessage(String payload) {
        // The payload is never read, and when no view module was supplied every text message does
        // nothing.
        if (viewModule != null) viewModule.sendToEditor(editorModule);
    }

    @Override
    public void onRawTextMessage(byte[] payload) {

    }

    @Override
    public void onBinaryMessage(byte[] payload) {

    }
}
