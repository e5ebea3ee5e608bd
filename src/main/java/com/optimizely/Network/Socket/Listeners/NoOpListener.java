/*
 * Observes a WebSocket connection and ignores all five events, so it can be registered wherever an
 * observer is required but no handling is wanted.
 */
package com.optimizely.Network.Socket.Listeners;

import com.optimizely.Network.websocket.WebSocket;

public class NoOpListener implements WebSocket.WebSocketConnectionObserver {

    @Override
    public void onOpen() {

    }

    @Override
    public void onClose(WebSocketCloseNotification code, String reason) {

    }

    @Override
    public void onTextMessage(String payload) {

    }

    @Override
    public void onRawTextMessage(byte[] payload) {

    }

    @Override
    public void onBinaryMessage(byte[] payload) {

    }
}
