/*
 * Connects the audio activity to its playback service. On connect it stores the service, marks the
 * connection, refreshes the playback UI and starts the time blink when playback is paused. It then
 * reconciles playlists: a non-empty service playlist from the same source replaces the activity's,
 * while an empty or missing one is filled from the activity; finally the list adapter is told its
 * data changed.
 */
package com.evvora.ethionews;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.BaseAdapter;

final class AudioServiceConnection implements ServiceConnection {
    final Audio42989 audioActivity;

    AudioServiceConnection(Audio42989 activity) {
        this.audioActivity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        this.audioActivity.audioService = ((AudioService) ((ServiceBinder) service).getService());
        this.audioActivity.serviceConnected = true;
        this.audioActivity.refreshPlaybackUi();
        if (this.audioActivity.audioService.getState() == PlaybackState.Paused) {
            this.audioActivity.startTimeBlink();
        }

        if ((this.audioActivity.playlist != null) && (this.audioActivity.audioService != null)) {
            Playlist audioPlaylist = this.audioActivity.audioService.getPlaylist();
            if ((audioPlaylist != null) && (audioPlaylist.size() != 0)) {
                // A non-empty service playlist from another source is left as it is; the
                // activity's playlist is not pushed and the adapter is not switched.
                if (this.audioActivity.playlist.isSameSource(audioPlaylist)) {
                    this.audioActivity.playlist = audioPlaylist;
                    this.audioActivity.audioService.refresh();
                    this.audioActivity.audioService.applyPlayMode(Audio42989.defaultAutoStart);
                    PlaylistAdapter playlistAdapter = ((PlaylistAdapter) this.audioActivity.getListAdapter());
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(audioPlaylist);
                    }
                }
            } else {
                this.audioActivity.audioService.setPlaylist(this.audioActivity.playlist);
                this.audioActivity.audioService.refresh();
                this.audioActivity.audioService.applyPlayMode(Audio42989.defaultAutoStart);
            }

            // Pending auto play runs once after the playlists are settled, and the flag is cleared
            // so a later reconnect does not run it again.
            if (this.audioActivity.pendingAutoPlay) {
                this.audioActivity.autoPlay();
                this.audioActivity.pendingAutoPlay = false;
            }
        }

        BaseAdapter adapter = (BaseAdapter) this.audioActivity.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.audioActivity.serviceConnected = false;
    }
}
