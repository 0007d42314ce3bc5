package com.evvora.ethionews;

/**
 * Where a cached URL stands: nothing known, waiting for or in a download, downloaded, ready to
 * play, or a download that was cancelled or failed.
 */
public enum CacheStatus {
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    READY,
    CANCELLED,
    ERROR
}
