/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * the activity's playlist and takes the stored repeat and shuffle modes. It is then synced to the
 * service, bound to the list and allowed to resume a waiting track info lookup. A failed load
 * triggers expansion, and an expansion error hides the spinner.
 */
package com.evvora.ethionews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio42989 activity;

    public PlaylistManagerReceiver(Audio42989 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // playOnLoad is decided before activity.playlist is replaced, so it compares the service's
        // playlist with the previous one. It is true when the service has no playlist or plays the
        // same source.
        if ("com.evvora.ethionews.Audio42989.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            //
            // Rebuild playlist and restore state.
            //
            boolean playOnLoad = (activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSameSource(activity.playlist)));
            // The stored modes are applied to the incoming playlist before it is synced or shown.
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();
            // A null playlist from the manager leaves the activity as it was.
            Playlist playlist = Audio42989_PlaylistManager.getPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                // Syncing comes before binding so the current index is already settled when the
                // list draws it.
                activity.syncServicePlaylist(activity.playlist);
                activity.bindPlaylistToList(activity.getListView());
                activity.resumeTrackInfo();
                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                // After a load, the playlist is also saved back to its file.
                activity.savePlaylist();
                if (playOnLoad) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                // After a load, the controls are refreshed, and a service paused on this playlist
                // gets its time blinking again.
                activity.refreshPlaybackUi();
                if (activity.audioService != null && activity.isPlayingPlaylist() &&
                        activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startTimeBlink();
                }
            }
        } else if ("com.evvora.ethionews.Audio42989.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A playlist that could not be loaded is built again by expansion.
            activity.expandPlaylist();
        } else if ("com.evvora.ethionews.Audio42989.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            //
            // Rebuild playlist and restore state.
            //
            boolean playOnLoad = (activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                            activity.audioService.getPlaylist().isSameSource(activity.playlist)));
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getShuffleMode();
            Playlist playlist = Audio42989_PlaylistManager.getPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.bindPlaylistToList(activity.getListView());
                activity.resumeTrackInfo();
                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                if (playOnLoad) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager supplied no playlist.
            activity.hideRefreshProgress();
        } else if ("com.evvora.ethionews.Audio42989.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Do nothing.
        } else if ("com.evvora.ethionews.Audio42989.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR_EXPANDING changes anything. A non-null status must be a PlaylistStatus
            // name, or valueOf throws.
            String state = intent.getStringExtra("com.evvora.ethionews.PlaylistManager.extra.STATUS");
            if (state != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(state);
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                default:
                    // Do nothing.
                    break;
                }
            }
        }
    }

}
