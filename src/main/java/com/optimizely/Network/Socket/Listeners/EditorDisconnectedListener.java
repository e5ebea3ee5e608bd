/*
 * Observes a WebSocket connection and stops the editor module's socket when any text message
 * arrives, ignoring its content. Open, close, raw-text and binary events do nothing.
 */
package com.optimizely.Network.Socket.Listeners;

import com.optimizely.Network.OptimizelySocket;
import com.optimizely.Network.websocket.WebSocket;
import com.optimizely.OptimizelyEditorModule;

public class EditorDisconnectedListener implements WebSocket.WebSocketConnectionObserver {

    OptimizelyEditorModule editorModule;
    public EditorDisconnectedListener(OptimizelyEditorModule editorModule) {
        this.editorModule = editorModule;
    }

    @Override
    public void onOpen() {

    }

    @Override
    public void onClose(WebSocketCloseNotification code, String reason) {

    }

    @Override
    public void onTextMessage(String payload) {
        OptimizelySocket client = editorModule.getSocket();
        // getSocket can return null, in which case the message is dropped without stopping
        // anything.
        if (client != null) {
            client.stopSocket();
        }
    }

    @Override
    public void onRawTextMessage(byte[] payload) {

    }

    @Override
    public void onBinaryMessage(byte[] payload) {

    }
}
