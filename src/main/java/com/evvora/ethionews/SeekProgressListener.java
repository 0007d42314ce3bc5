/*
 * Turns user drags on the seek bar into seeks and time text; the start and stop tracking callbacks
 * do nothing.
 */
package com.evvora.ethionews;

import android.widget.SeekBar;

final class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio42989 audioActivity;

    SeekProgressListener(Audio42989 activity) {
        this.audioActivity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by code, such as setProgress from ProgressUpdater, arrive with fromUser
        // false and are ignored, which keeps them from seeking back.
        if ((fromUser) && (this.audioActivity.audioService != null)) {
            if (this.audioActivity.isPlayingPlaylist()) {
                this.audioActivity.audioService.seekTo(progress);
            }

            // The time text follows the thumb even when no playlist is playing and no seek is
            // made.
            this.audioActivity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
