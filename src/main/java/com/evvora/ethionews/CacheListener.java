package com.evvora.ethionews;

/**
 * Told by a cache each time the status of one of its URLs is set.
 */
public interface CacheListener {
    void onStatusChanged(String url, CacheStatus status);
}
