package com.evvora.ethionews;

/**
 * Player states; their names travel in the STATE extra of STATE_CHANGED.
 */
public enum PlaybackState {
    Preparing, Playing, Paused, Stopped
}
