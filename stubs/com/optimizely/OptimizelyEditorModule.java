package com.optimizely;

import com.optimizely.Network.OptimizelySocket;

/**
 * Stand-in for the SDK's editor module implementation, as the editor socket listeners see it.
 */
public interface OptimizelyEditorModule {

    OptimizelySocket getSocket();
}
