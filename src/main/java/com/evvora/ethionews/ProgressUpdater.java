/*
 * Refreshes the seek bar and current-time text from the service's position, then schedules the
 * activity's positionUpdater again after 1000 ms while playback continues; once isPlaying is false
 * the cycle stops. Nothing happens if the service or seek bar is null.
 */
package com.evvora.ethionews;

final class ProgressUpdater implements Runnable {
    final Audio42989 audioActivity;

    ProgressUpdater(Audio42989 activity) {
        this.audioActivity = activity;
    }

    public final void run() {
        if (this.audioActivity.audioService != null) {
            if (this.audioActivity.seekBar != null) {
                int position = this.audioActivity.audioService.getPosition();
                // A position of -1 is still written to the seek bar, but the text shows 0:00
                // instead of a formatted time.
                if (position != -1) {
                    this.audioActivity.seekBar.setProgress(position);
                    this.audioActivity.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    this.audioActivity.seekBar.setProgress(position);
                    this.audioActivity.setCurrentTimeText("0:00");
                }

                if (this.audioActivity.audioService.isPlaying()) {
                    this.audioActivity.seekBar.postDelayed(this.audioActivity.positionUpdater, 1000);
                }
            }
        }
    }
}
