/*
 * Clears showingTrackInfo when the dialog it is set on is cancelled, just as the click listener
 * does for button presses.
 */
package com.evvora.ethionews;

import android.content.DialogInterface;

final class PlayingFlagCancelListener implements DialogInterface.OnCancelListener {
    final Audio42989 audioActivity;

    PlayingFlagCancelListener(Audio42989 activity) {
        this.audioActivity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audioActivity.showingTrackInfo = false;
    }
}
