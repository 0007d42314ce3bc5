package com.evvora.ethionews;

/**
 * How podcasts are played: STREAM plays them from their URL, DOWNLOAD from the cache.
 */
public enum PlayerType {
    STREAM, DOWNLOAD
}
