package com.evvora.ethionews;

/**
 * Order in which a playlist plays its tracks.
 */
public enum ShuffleMode {
    SEQUENTIAL, SHUFFLE
}
