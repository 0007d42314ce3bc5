package com.evvora.ethionews;

/**
 * AUTOMATIC: the audio service starts the playlist by itself when it gets it while stopped (see
 * AudioService.applyPlayMode); MANUAL waits for the user.
 */
public enum PlaylistLoadMode {
    AUTOMATIC, MANUAL
}
