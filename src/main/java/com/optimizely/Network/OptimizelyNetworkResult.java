package com.optimizely.Network;

/**
 * Callback of a data file download.
 */
public interface OptimizelyNetworkResult {

    void onDownloadFinished(Object result);

    void onDownloadError(int statusCode);
}
