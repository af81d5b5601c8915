/*
 * Receives one search outcome; engines may call it from a background thread.
 */
package com.hv.galsarel.proto.search.engine;

public interface SearchResultCallback {
    void onResult(SearchResult result);
}
