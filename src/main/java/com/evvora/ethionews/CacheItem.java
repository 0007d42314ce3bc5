package com.evvora.ethionews;

/**
 * What a cache keeps for one URL: the file path, whether the file is downloaded, the status and
 * the playback progress.
 */
public class CacheItem {
    String path = "";
    boolean cached;
    CacheStatus status = CacheStatus.NONE;
    int progress;

    /**
     * A fresh item for a URL the cache doesn't know: no path, not cached, status NONE.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
