/*
 * Collects a playlist's settings through chained setters, then build creates the Playlist. build
 * applies the modes before the tracks, so a SHUFFLE mode shuffles the play order as the tracks
 * arrive. loadTracks fills the tracks from the app's four track resource arrays through
 * readTracks.
 */
package com.evvora.ethionews;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a playlist: its id (the part before the first slash names the asset folder), owner,
 * modes and tracks. A playlist built without tracks gets them later, from the playlist manager.
 */
public final class PlaylistBuilder {
    private final Context context;
    /**
     * Empty rather than null, because Playlist calls methods on its id, as in getFolder and
     * isSameSource.
     */
    private String id = "";
    private String owner;
    private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    /**
     * Left empty when loadTracks is not called, so build yields a playlist with no tracks and
     * current index -1.
     */
    private List<AudioItem> tracks = new ArrayList<AudioItem>();

    public PlaylistBuilder(Context context) {
        this.context = context;
    }

    /**
     * Reads the tracks from four parallel string arrays: files (asset names or URLs), titles,
     * descriptions and TrackType names.
     */
    static List<AudioItem> readTracks(Context context, int filesId, int titlesId, int descriptionsId,
            int typesId) {
        Resources res = context.getResources();
        String[] files = res.getStringArray(filesId);
        String[] titles = res.getStringArray(titlesId);
        String[] descriptions = res.getStringArray(descriptionsId);
        String[] types = res.getStringArray(typesId);
        List<AudioItem> list = new ArrayList<AudioItem>();
        // The loop runs over the files array, so a shorter titles, descriptions or types array
        // throws ArrayIndexOutOfBoundsException. Each type must be a TrackType constant name, or
        // valueOf throws.
        for (int i = 0; i < files.length; i++) {
            list.add(new AudioItem(titles[i], files[i], null, null, null, descriptions[i],
                    TrackType.valueOf(types[i])));
        }
        return list;
    }

    public PlaylistBuilder setId(String id) {
        this.id = id;
        return this;
    }

    public PlaylistBuilder loadTracks(Context context) {
        // Reads through the context passed in, not the builder's own field.
        tracks = readTracks(context, R.array.Audio42989_track_files, R.array.Audio42989_track_titles,
                R.array.Audio42989_track_descriptions, R.array.Audio42989_track_types);
        return this;
    }

    public PlaylistBuilder setLoadMode(PlaylistLoadMode loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    public PlaylistBuilder setShuffleMode(ShuffleMode shuffleMode) {
        this.shuffleMode = shuffleMode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public PlaylistBuilder setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public Playlist build() {
        Playlist playlist = new Playlist(id, owner, loadMode);
        playlist.setShuffleMode(shuffleMode);
        playlist.setRepeatMode(repeatMode);
        // Must follow setShuffleMode: setItems shuffles only when the mode is already SHUFFLE, so
        // three tracks get play order [0, 1, 2] shuffled.
        playlist.setItems(tracks);
        return playlist;
    }
}
