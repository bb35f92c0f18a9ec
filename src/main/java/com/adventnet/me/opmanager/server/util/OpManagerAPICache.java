/*
 * Immutable holder for one API key, the value ITOMCacheUtil stores in its userIdcache cache.
 */
package com.adventnet.me.opmanager.server.util;

public class OpManagerAPICache {
    private final String apiKey;

    public OpManagerAPICache(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getAPIKey() {
        return apiKey;
    }
}
