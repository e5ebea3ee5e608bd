package com.optimizely.Network.websocket;

/**
 * Stand-in for the SDK's editor WebSocket types: only the observer the socket listeners implement.
 */
public interface WebSocket {

    interface WebSocketConnectionObserver {

        enum WebSocketCloseNotification {
            NORMAL,
            CANNOT_CONNECT,
            CONNECTION_LOST,
            PROTOCOL_ERROR,
            INTERNAL_ERROR,
            SERVER_ERROR,
            RECONNECT
        }

        void onOpen();

        void onClose(WebSocketCloseNotification code, String reason);

        void onTextMessage(String payload);

        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);
    }
}
