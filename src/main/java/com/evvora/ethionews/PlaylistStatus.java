package com.evvora.ethionews;

/**
 * What the playlist manager is doing or last did; the ERROR_ values travel in its ERROR
 * broadcast.
 */
public enum PlaylistStatus {
    IDLE, LOADING, LOADED, NOT_LOADED, SAVING, SAVED, EXPANDING, EXPANDED,
    ERROR_SAVING, ERROR_LOADING, ERROR_EXPANDING
}
