/*
 * Clears showingTrackInfo when any button of the dialog is clicked, whichever it is, matching what
 * a cancel does.
 */
package com.evvora.ethionews;

import android.content.DialogInterface;

final class PlayingFlagClickListener implements DialogInterface.OnClickListener {
    final Audio42989 audioActivity;

    PlayingFlagClickListener(Audio42989 activity) {
        this.audioActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audioActivity.showingTrackInfo = false;
    }
}
