/*
 * Removes dialog 3 and shows a long toast saying the track information could not be fetched.
 */
package com.evvora.ethionews;

import android.widget.Toast;

final class ShowTrackErrorRunnable implements Runnable {
    final Audio42989 audioActivity;

    ShowTrackErrorRunnable(Audio42989 activity) {
        this.audioActivity = activity;
    }

    public final void run() {
        this.audioActivity.removeDialog(3);
        Toast.makeText(this.audioActivity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
