/*
 * Reads the player type from the default shared preferences.
 */
package com.evvora.ethionews;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The podcast settings kept in the default preferences.
 */
public final class PodcastPreferences {
    private PodcastPreferences() {
    }

    public static PlayerType getPlayerType(Context context) {
        // An unset key falls back to STREAM; a stored name that is no PlayerType constant makes
        // valueOf throw.
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("PLAYER_TYPE", PlayerType.STREAM.name()));
    }
}
