/*
 * Plays the tracks of a Playlist through a single MediaPlayer at a time, keeping its own
 * PlaybackState and copying each change into the playlist. Start intents carry the commands, and a
 * bound client uses the ServiceBinder to call setPlaylist, refresh, seekTo and the mode methods
 * directly. play builds and prepares a new player asynchronously, onPrepared starts it,
 * onCompletion asks the playlist for the next index, and onError or a failed data source ends in
 * fail. Audio focus changes pause playback and, after a transient loss, resume it.
 */
package com.evvora.ethionews;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays a playlist with one MediaPlayer. It is started with the play, pause, stop, previous and
 * next actions, bound with START, and reports each change as a broadcast with category DEFAULT:
 * STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED, TRACK_CHANGED and ERROR.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        AudioManager.OnAudioFocusChangeListener {
    private static final String ACTION = "com.evvora.ethionews.audio.action.";
    private static final String EXTRA = "com.evvora.ethionews.extra.";
    private static final String BROADCAST = "com.evvora.ethionews.broadcast.";

    private Playlist playlist;
    private MediaPlayer player;
    private AudioItem currentItem;
    private PlaybackState state = PlaybackState.Stopped;
    private String nowPlayingText = "";
    /**
     * Taken from the last start intent that carried PLAYER_TYPE and echoed in every STATE_CHANGED
     * broadcast.
     */
    private int playerType;
    /**
     * Set when the service paused itself on a transient loss of audio focus, so that it resumes
     * when the focus comes back.
     */
    private boolean autoResume;

    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    public String getPreviousAction() {
        return ACTION + "PREVIOUS";
    }

    public String getNextAction() {
        return ACTION + "NEXT";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or one without an action is ignored.
        String action = intent == null ? null : intent.getAction();
        if (action == null)
            return START_NOT_STICKY;
        // When the extra is absent, the previous player type is kept.
        playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
        if (action.equals(getPlayAction())) {
            int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
            // PLAY while paused resumes if no index was given or the index is already current.
            // Otherwise it plays that index if valid, else the current track, else track 0.
            // Example: paused on 2, PLAY with index 5 gives play(5).
            if (state == PlaybackState.Paused && (index == -1 || playlist.isCurrentIndex(index)))
                resume();
            else if (playlist != null)
                play(playlist.isValidIndex(index) ? index : Math.max(playlist.getCurrentIndex(), 0));
        } else if (action.equals(getPauseAction())) {
            pause();
        } else if (action.equals(getStopAction())) {
            stop();
        } else if (playlist != null && action.equals(getPreviousAction())) {
            // play returns without change when the playlist has no item at the returned index.
            play(playlist.previous());
        } else if (playlist != null && action.equals(getNextAction())) {
            play(playlist.next(AdvanceReason.MANUAL));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    /**
     * Starts the track at index: an asset from the playlist's folder, anything else from its URI.
     */
    private void play(int index) {
        AudioItem item = playlist.getItem(index);
        if (item == null)
            return;
        // The old player is released first, so no two players ever sound at once.
        releasePlayer();
        playlist.setCurrentIndex(index);
        currentItem = item;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                String folder = playlist.getFolder();
                AssetFileDescriptor afd = getAssets().openFd(
                        folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri());
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                player.setDataSource(item.getUri());
            }
            // prepareAsync returns at once. The state stays Preparing until onPrepared starts
            // playback.
            player.prepareAsync();
        } catch (IOException e) {
            // If opening the asset or setting the source throws, fail stops the new player and
            // broadcasts ERROR with the exception's message. Audio focus is not requested.
            fail(e.getMessage());
            return;
        }
        ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Listeners receive TRACK_CHANGED, then STATE_CHANGED with Preparing, then the new title.
        nowPlayingText = item.getTitle();
        sendBroadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
        setState(PlaybackState.Preparing);
        broadcastNowPlayingText();
    }

    private void resume() {
        player.start();
        setState(PlaybackState.Playing);
    }

    private void pause() {
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        // With no player there is nothing to stop, so a second call, as from onDestroy after fail,
        // sends no further Stopped broadcast.
        if (player == null)
            return;
        releasePlayer();
        ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        nowPlayingText = "";
        setState(PlaybackState.Stopped);
        broadcastNowPlayingText();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void fail(String message) {
        // Stopping first means receivers see Stopped before the ERROR broadcast.
        stop();
        Intent intent = new Intent(BROADCAST + "ERROR");
        intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null)
            playlist.setPlaybackState(newState);
        Intent intent = new Intent(BROADCAST + "STATE_CHANGED");
        intent.putExtra(EXTRA + "STATE", newState.name());
        intent.putExtra(EXTRA + "PLAYER_TYPE", playerType);
        sendBroadcast(intent);
    }

    private void broadcastNowPlayingText() {
        Intent intent = new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED");
        intent.putExtra(EXTRA + "NOW_PLAYING_TEXT", nowPlayingText);
        sendBroadcast(intent);
    }

    @Override
    public void sendBroadcast(Intent intent) {
        // Every broadcast of this service passes through here, so all of them reach only this app
        // and carry category DEFAULT.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        super.sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(PlaybackState.Playing);
    }

    /**
     * The repeat mode decides what follows: the same track, the next one, or nothing.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // -1 means the repeat mode allows no further track, so playback stops.
        int next = playlist.next(AdvanceReason.TRACK_ENDED);
        if (next == -1)
            stop();
        else
            play(next);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        fail(getString(R.string.unable_to_play_track));
        return true;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Example: a transient loss while playing pauses and sets autoResume; the following GAIN
        // resumes. Any other loss, including a duckable one, pauses with autoResume false, so GAIN
        // does not resume.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (autoResume && state == PlaybackState.Paused)
                resume();
            autoResume = false;
        } else if (state == PlaybackState.Playing) {
            pause();
            autoResume = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
        }
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Points the playlist's current index at the track that is playing, after the playlist was
     * replaced or reordered.
     */
    public void refresh() {
        // Matching uses type, URI and title. If the playing track is no longer in the playlist,
        // the current index stays as it was.
        if (playlist != null && currentItem != null && !AudioItem.isSameItem(playlist.getCurrentItem(), currentItem)) {
            int index = playlist.indexOf(currentItem);
            if (index != -1)
                playlist.setCurrentIndex(index);
        }
    }

    /**
     * Starts the playlist by itself when autoStart is set, its load mode is AUTOMATIC and
     * nothing plays.
     */
    public void applyPlayMode(boolean autoStart) {
        // Max with 0 starts from the first track when the playlist has no current index (-1).
        if (autoStart && playlist != null && playlist.getLoadMode() == PlaylistLoadMode.AUTOMATIC
                && state == PlaybackState.Stopped)
            play(Math.max(playlist.getCurrentIndex(), 0));
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public boolean hasTrack() {
        return player != null && currentItem != null;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    /**
     * Milliseconds into the track, -1 while no track is prepared.
     */
    public int getPosition() {
        // While Preparing or Stopped the player may be absent or unprepared, hence -1.
        return isPlaying() || isPaused() ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return isPlaying() || isPaused() ? player.getDuration() : -1;
    }

    /**
     * Seeks only on a prepared player. POSITION_CHANGED reports the requested position, not one
     * read back from the player.
     */
    public void seekTo(int position) {
        if (isPlaying() || isPaused()) {
            player.seekTo(position);
            Intent intent = new Intent(BROADCAST + "POSITION_CHANGED");
            intent.putExtra(EXTRA + "SEEK_POSITION", position);
            sendBroadcast(intent);
        }
    }

    public RepeatMode getRepeatMode() {
        // Without a playlist, the defaults are OFF here and SEQUENTIAL for shuffle.
        return playlist == null ? RepeatMode.OFF : playlist.getRepeatMode();
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null)
            playlist.setRepeatMode(mode);
    }

    public ShuffleMode getShuffleMode() {
        return playlist == null ? ShuffleMode.SEQUENTIAL : playlist.getShuffleMode();
    }
}
