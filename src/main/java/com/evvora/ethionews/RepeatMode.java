package com.evvora.ethionews;

/**
 * What follows the end of a track.
 */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
