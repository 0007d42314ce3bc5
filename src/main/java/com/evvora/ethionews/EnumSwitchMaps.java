package com.evvora.ethionews;

/**
 * Maps each enum ordinal to a fixed case number starting at 1, for switch statements over these
 * enums. Slots that are never set stay 0.
 */
final class EnumSwitchMaps {
    static final int[] $SwitchMap$com$evvora$ethionews$ShuffleMode = new int[ShuffleMode.values().length];
    static final int[] $SwitchMap$com$evvora$ethionews$PlaylistStatus;
    static final int[] $SwitchMap$com$evvora$ethionews$PlaybackState;
    static final int[] $SwitchMap$com$evvora$ethionews$RepeatMode;

    static {
        // NoSuchFieldError is ignored, so a constant missing at run time leaves its slot at 0 and
        // does not stop the class from loading.
        try {
            $SwitchMap$com$evvora$ethionews$ShuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignore) {
        }

        try {
            $SwitchMap$com$evvora$ethionews$ShuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignore) {
        }

        // Each array is sized from values().length, so every ordinal is in range. A constant not
        // listed here maps to 0.
        $SwitchMap$com$evvora$ethionews$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$evvora$ethionews$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignore) {
        }

        try {
            $SwitchMap$com$evvora$ethionews$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignore) {
        }

        try {
            $SwitchMap$com$evvora$ethionews$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignore) {
        }

        $SwitchMap$com$evvora$ethionews$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$evvora$ethionews$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignore) {
        }

        try {
            $SwitchMap$com$evvora$ethionews$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignore) {
        }

        try {
            $SwitchMap$com$evvora$ethionews$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignore) {
        }

        try {
            $SwitchMap$com$evvora$ethionews$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError ignore) {
        }

        $SwitchMap$com$evvora$ethionews$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$evvora$ethionews$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignore) {
        }

        try {
            $SwitchMap$com$evvora$ethionews$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignore) {
        }

        try {
            $SwitchMap$com$evvora$ethionews$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignore) {
        }
    }
}
