/*
 * Loads, saves and expands the playlist on the IntentService's worker thread, keeping the playlist
 * and a status in static volatile fields that the screen reads through the static getters. Each
 * request is an intent whose action is the ACTION prefix plus LOAD, SAVE or EXPAND. onStartCommand
 * marks the status at once, onHandleIntent does the work, and finish records the final status and
 * broadcasts the outcome within the app. SAVE and EXPAND work on whatever playlist setPlaylist or
 * an earlier LOAD left in the static field.
 */
package com.evvora.ethionews;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads, saves and expands the screen's playlist off the main thread. The playlist itself passes
 * through setPlaylist/getPlaylist; results come back as broadcasts with category DEFAULT. Expanding
 * replaces each podcast feed track by the feed's episodes.
 */
public class Audio42989_PlaylistManager extends IntentService {
    /**
     * Requests use this prefix plus LOAD, SAVE or EXPAND. Results use BROADCAST plus
     * PLAYLIST_LOADED, PLAYLIST_NOT_LOADED, PLAYLIST_SAVED, PLAYLIST_EXPANDED or ERROR.
     */
    private static final String ACTION = "com.evvora.ethionews.Audio42989.PlaylistManager.action.";
    private static final String BROADCAST = "com.evvora.ethionews.Audio42989.PlaylistManager.broadcast.";
    private static final String EXTRA = "com.evvora.ethionews.PlaylistManager.extra.";

    /**
     * Volatile because the worker thread writes these fields while the main thread reads them
     * through the static getters.
     */
    private static volatile Playlist sPlaylist;
    private static volatile PlaylistStatus sStatus = PlaylistStatus.IDLE;

    public Audio42989_PlaylistManager() {
        super("Audio42989_PlaylistManager");
    }

    public static void setPlaylist(Playlist playlist) {
        sPlaylist = playlist;
    }

    public static Playlist getPlaylist() {
        return sPlaylist;
    }

    public static PlaylistStatus getStatus(Context context) {
        return sStatus;
    }

    /**
     * True only while a LOADING, SAVING or EXPANDING status is set; IDLE and every final status
     * set by finish give false.
     */
    public static boolean isWorking(Context context) {
        return isExpanding(context) || isSaving(context) || sStatus == PlaylistStatus.LOADING;
    }

    public static boolean isExpanding(Context context) {
        return sStatus == PlaylistStatus.EXPANDING;
    }

    public static boolean isSaving(Context context) {
        return sStatus == PlaylistStatus.SAVING;
    }

    /**
     * The status changes as soon as a request arrives, so the screen sees the manager working
     * before the request is handled.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if ((ACTION + "LOAD").equals(action))
            sStatus = PlaylistStatus.LOADING;
        else if ((ACTION + "SAVE").equals(action))
            sStatus = PlaylistStatus.SAVING;
        else if ((ACTION + "EXPAND").equals(action))
            sStatus = PlaylistStatus.EXPANDING;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // FILENAME names a file in the app's private files folder. EXPAND uses it only when it
        // saves after expanding.
        File file = getFileStreamPath(intent.getStringExtra(EXTRA + "FILENAME"));
        if ((ACTION + "LOAD").equals(action)) {
            // A maximum age of 0 accepts a file of any age.
            long maxAge = intent.getLongExtra(EXTRA + "MAX_AGE_MILLISECS", 0);
            // Example: with a maximum age of 3600000 and a file last modified 7200000 ms ago,
            // 7200000 > 3600000, so the load ends as NOT_LOADED without reading.
            if (!file.exists() || (maxAge > 0 && System.currentTimeMillis() - file.lastModified() > maxAge)) {
                finish(PlaylistStatus.NOT_LOADED, "PLAYLIST_NOT_LOADED");
                return;
            }
            try {
                // The whole file goes into one buffer sized from its length, and the loop repeats
                // read because a single read may return fewer bytes than asked.
                byte[] data = new byte[(int)file.length()];
                FileInputStream in = new FileInputStream(file);
                try {
                    int read = 0;
                    while (read < data.length)
                        read += in.read(data, read, data.length - read);
                } finally {
                    in.close();
                }
                // sPlaylist is replaced only after the JSON has parsed. Any failure in reading or
                // parsing keeps the old playlist and ends as ERROR_LOADING.
                sPlaylist = Playlist.fromJson(new JSONObject(new String(data, "UTF-8")));
                finish(PlaylistStatus.LOADED, "PLAYLIST_LOADED");
            } catch (Exception e) {
                finish(PlaylistStatus.ERROR_LOADING, "ERROR");
            }
        } else if ((ACTION + "SAVE").equals(action)) {
            save(file);
        } else if ((ACTION + "EXPAND").equals(action)) {
            // A local copy, so the expanded items go to the playlist that was current when
            // expansion began. If no playlist is set, setItems fails inside the try and the
            // request ends as ERROR_EXPANDING.
            Playlist playlist = sPlaylist;
            try {
                List<AudioItem> tracks = new ArrayList<AudioItem>();
                // A resource id missing from the intent reaches readTracks as 0.
                for (AudioItem track : PlaylistBuilder.readTracks(this,
                        intent.getIntExtra(EXTRA + "FILES_RES_ID", 0),
                        intent.getIntExtra(EXTRA + "TITLES_RES_ID", 0),
                        intent.getIntExtra(EXTRA + "DESCRIPTIONS_RES_ID", 0),
                        intent.getIntExtra(EXTRA + "TRACK_TYPES_RES_ID", 0))) {
                    if (track.getType() == TrackType.PODCAST)
                        tracks.addAll(readEpisodes(track.getUri()));
                    else
                        tracks.add(track);
                }
                // Items are replaced only after every feed has been read, so a failing feed leaves
                // the playlist's items as they were.
                playlist.setItems(tracks);
            } catch (Exception e) {
                finish(PlaylistStatus.ERROR_EXPANDING, "ERROR");
                return;
            }
            // EXPANDED is broadcast before the optional save, so the status then moves on to SAVED
            // or ERROR_SAVING.
            finish(PlaylistStatus.EXPANDED, "PLAYLIST_EXPANDED");
            if (intent.getBooleanExtra(EXTRA + "SAVE_AFTER_EXPANDING", false))
                save(file);
        }
    }

    /**
     * Overwrites the file with sPlaylist as UTF-8 JSON. Any failure, including having no playlist,
     * ends as ERROR_SAVING.
     */
    private void save(File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(sPlaylist.toJson().toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            finish(PlaylistStatus.SAVED, "PLAYLIST_SAVED");
        } catch (Exception e) {
            finish(PlaylistStatus.ERROR_SAVING, "ERROR");
        }
    }

    /**
     * Fetches a feed and makes a track of each episode's enclosure.
     */
    private List<AudioItem> readEpisodes(String feedUrl) throws Exception {
        // An entry may carry several item URLs, and each becomes its own URL track with the
        // entry's title and description. An entry with no items adds nothing.
        HttpURLConnection connection = (HttpURLConnection)new URL(feedUrl).openConnection();
        List<AudioItem> episodes = new ArrayList<AudioItem>();
        try {
            InputStream in = connection.getInputStream();
            for (NewsEntry entry : new FeedParser().parse(in)) {
                for (String url : entry.items)
                    episodes.add(new AudioItem(entry.title, url, null, null, null,
                            entry.description, TrackType.URL));
            }
        } finally {
            connection.disconnect();
        }
        return episodes;
    }

    /**
     * The status is set before the broadcast goes out, so a receiver that calls getStatus already
     * sees it. The STATUS extra carries the same value by name.
     */
    private void finish(PlaylistStatus status, String broadcast) {
        sStatus = status;
        Intent intent = new Intent(BROADCAST + broadcast);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA + "STATUS", status.name());
        sendBroadcast(intent);
    }
}
