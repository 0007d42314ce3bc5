package com.evvora.ethionews;

/**
 * The audio cache keyed by URL. Getters of an unknown URL return defaults (false, "", NONE, an
 * empty item); setters of an unknown URL add it.
 */
public interface CacheStore {
    boolean isCached(String from_uri);

    boolean hasItem(String from_uri);

    /** The folder the downloaded files go into. */
    String getCachePath();

    CacheItem getCacheItem(String from_uri);

    CacheStatus getStatus(String from_uri);

    /** The path stored for the URL. */
    String getPath(String from_uri);

    /** A new path in the cache folder for the URL's file. */
    String createPath(String from_uri);

    /** The file name derived from the URL. */
    String getItemName(String from_uri);

    void setProgressAndStatus(String from_uri, int progress, CacheStatus status);

    void setProgress(String from_uri, int progress);

    void setCached(String from_uri, boolean isCached);

    void setStatus(String from_uri, CacheStatus status);

    void setPath(String from_uri, String path);

    void setListener(CacheListener listener);
}
