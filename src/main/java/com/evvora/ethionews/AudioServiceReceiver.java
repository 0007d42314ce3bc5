/*
 * Updates the player screen from audio service broadcasts, but only while the service is playing
 * the activity's own playlist. State changes switch the play/pause buttons, seek bar, time label
 * and time blink, and then redraw the list. Position, now-playing text and error broadcasts update
 * the seek bar and the title, while TRACK_CHANGED changes nothing.
 */
package com.evvora.ethionews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver extends BroadcastReceiver {

    final Audio42989 activity;

    /**
     * The activity is fixed at construction, and onStart creates one receiver per registration.
     */
    public AudioServiceReceiver(Audio42989 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Take action based on the intent.
        String action = intent.getAction();
        // Broadcasts about any other playlist are ignored, so this screen never shows another
        // list's progress.
        if (activity.isPlayingPlaylist()) {
            if ("com.evvora.ethionews.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.evvora.ethionews.extra.STATE");
                // The STATE extra must be a PlaybackState name; valueOf throws for anything else,
                // null included.
                switch (PlaybackState.valueOf(state)) {
                // Preparing shows the new title and the pause button, resets the time to 0:00 and
                // stops the blink.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                    break;
                case Playing:
                    activity.refreshPlaybackUi();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();
                    break;
                // Paused shows the play button and starts blinking the current time.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startTimeBlink();
                    break;
                case Stopped:
                    // onStop may have dropped the seek bar, so it is looked up again here.
                    if (activity.seekBar == null) {
                        activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlink();
                    // Stopping clears the title unless it already shows the no_track placeholder.
                    if (activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                default:
                    // Do nothing.
                    break;
                }
                // Update list contents and item states.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.evvora.ethionews.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.evvora.ethionews.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.evvora.ethionews.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.evvora.ethionews.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track placeholder. Non-empty text arriving while the
                // service is stopped is blanked, unless the title already shows the placeholder.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null &&
                        activity.audioService.getState() == PlaybackState.Stopped) {
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.evvora.ethionews.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update.
            } else if ("com.evvora.ethionews.broadcast.ERROR".equals(action)) {
                // A null error message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.evvora.ethionews.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    activity.setTrackTitle(errorMessage);
            }
        }
    }

}
