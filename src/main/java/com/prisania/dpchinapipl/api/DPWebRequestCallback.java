package com.prisania.dpchinapipl.api;

/**
 * Receives the result of a web request on the main thread.
 */
public interface DPWebRequestCallback {
    void onResult(DPWebRequestResult result);
}
