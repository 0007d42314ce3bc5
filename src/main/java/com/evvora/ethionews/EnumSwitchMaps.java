/*
 * Lookup tables that turn an enum constant into a small case number: each array is indexed by a
 * constant's ordinal and holds a 1-based number for each listed constant, so switch code can
 * branch on ints. Ordinals of constants not listed keep the default 0.
 */
package com.evvora.ethionews;

final class EnumSwitchMaps {
    /**
     * Sized by values().length so every ordinal of the enum is a valid index.
     */
    static final int[] SHUFFLE_MODE_CASES = new int[ShuffleMode.values().length];
    static final int[] PLAYLIST_STATUS_CASES;
    static final int[] PLAYBACK_STATE_CASES;
    static final int[] REPEAT_MODE_CASES;

    static {
        // Each entry sits in its own try, so a NoSuchFieldError for one constant skips only that
        // entry and the rest still fill; if SEQUENTIAL has ordinal 0, index 0 holds 1.
        try {
            SHUFFLE_MODE_CASES[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignore) {
        }

        try {
            SHUFFLE_MODE_CASES[ShuffleMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignore) {
        }

        // The other three arrays are created here in the static block, just before their entries,
        // since they are final fields with no initializer.
        PLAYLIST_STATUS_CASES = new int[PlaylistStatus.values().length];
        try {
            PLAYLIST_STATUS_CASES[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignore) {
        }

        try {
            PLAYLIST_STATUS_CASES[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignore) {
        }

        try {
            PLAYLIST_STATUS_CASES[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignore) {
        }

        PLAYBACK_STATE_CASES = new int[PlaybackState.values().length];
        try {
            PLAYBACK_STATE_CASES[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignore) {
        }

        try {
            PLAYBACK_STATE_CASES[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignore) {
        }

        try {
            PLAYBACK_STATE_CASES[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignore) {
        }

        try {
            PLAYBACK_STATE_CASES[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError ignore) {
        }

        REPEAT_MODE_CASES = new int[RepeatMode.values().length];
        try {
            REPEAT_MODE_CASES[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignore) {
        }

        try {
            REPEAT_MODE_CASES[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignore) {
        }

        try {
            REPEAT_MODE_CASES[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignore) {
        }
    }
}
