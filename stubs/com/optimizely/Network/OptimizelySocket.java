package com.optimizely.Network;

/**
 * Stand-in for the SDK's editor socket. The editor is not part of the app, so no socket is opened.
 */
public class OptimizelySocket {

    public void stopSocket() {
    }
}
