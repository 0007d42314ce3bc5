package com.evvora.ethionews;

/**
 * Why a playlist moves to the next track: MANUAL is a user's request, which always wraps;
 * TRACK_ENDED follows the repeat mode.
 */
public enum AdvanceReason {
    MANUAL, TRACK_ENDED
}
