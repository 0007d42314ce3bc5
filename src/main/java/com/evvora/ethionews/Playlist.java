package com.evvora.ethionews;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ordered tracks with a current index, the shuffle and repeat modes and the last known playback
 * state. Rows show the tracks in list order; shuffle changes only the play order that next and
 * previous follow. Two playlists with the same id and owner come from the same source.
 */
public class Playlist {
    private final String id;
    private final String owner;
    private final PlaylistLoadMode loadMode;
    private List<AudioItem> items = new ArrayList<AudioItem>();
    /** Play order: indexes into items, shuffled by shuffle(). */
    private List<Integer> order = new ArrayList<Integer>();
    private int currentIndex = -1;
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaybackState playbackState = PlaybackState.Stopped;

    Playlist(String id, String owner, PlaylistLoadMode loadMode) {
        this.id = id;
        this.owner = owner;
        this.loadMode = loadMode;
    }

    /**
     * True when the shipped track list holds a podcast feed, whose episodes replace it when the
     * playlist is expanded.
     */
    public static boolean isExpandable(Context context) {
        for (String type : context.getResources().getStringArray(R.array.Audio42989_track_types)) {
            if (TrackType.valueOf(type) == TrackType.PODCAST)
                return true;
        }
        return false;
    }

    /**
     * Comparisons need no preparation: isSameSource compares ids and owners.
     */
    public static void prepareComparison() {
    }

    /**
     * Replaces the tracks, keeping the current index when it is still valid and otherwise
     * selecting the first track.
     */
    final void setItems(List<AudioItem> newItems) {
        items = new ArrayList<AudioItem>(newItems);
        order = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++)
            order.add(i);
        if (shuffleMode == ShuffleMode.SHUFFLE)
            shuffle();
        if (!isValidIndex(currentIndex))
            currentIndex = items.isEmpty() ? -1 : 0;
    }

    public PlaylistLoadMode getLoadMode() {
        return loadMode;
    }

    /**
     * The asset folder is the part of the id before its first slash.
     */
    public String getFolder() {
        int slash = id.indexOf('/');
        return slash > 0 ? id.substring(0, slash) : "";
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getItemUri(int index) {
        return isValidIndex(index) ? items.get(index).getUri() : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (AudioItem.isSameItem(items.get(i), item))
                return i;
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri))
                return i;
        }
        return -1;
    }

    /**
     * Steps back in play order, wrapping from the first track to the last.
     */
    public int previous() {
        return move(-1);
    }

    /**
     * Steps forward in play order. A user's request always wraps. At a track's end the repeat
     * mode rules: ONE_TRACK stays on the track, ALL_TRACKS wraps, and OFF returns -1 after the
     * last track, leaving the current index as it was.
     */
    public int next(AdvanceReason reason) {
        if (reason == AdvanceReason.TRACK_ENDED) {
            if (repeatMode == RepeatMode.ONE_TRACK)
                return currentIndex;
            if (repeatMode == RepeatMode.OFF && position() == items.size() - 1)
                return -1;
        }
        return move(1);
    }

    private int position() {
        return shuffleMode == ShuffleMode.SHUFFLE ? order.indexOf(currentIndex) : currentIndex;
    }

    private int move(int step) {
        if (items.isEmpty())
            return -1;
        int size = items.size();
        int position = (Math.max(position(), 0) + step + size) % size;
        currentIndex = shuffleMode == ShuffleMode.SHUFFLE ? order.get(position) : position;
        return currentIndex;
    }

    public ShuffleMode getShuffleMode() {
        return shuffleMode;
    }

    public void setShuffleMode(ShuffleMode mode) {
        shuffleMode = mode;
    }

    public void shuffle() {
        Collections.shuffle(order);
    }

    public boolean hasSameOrder(Playlist other) {
        return other != null && order.equals(other.order);
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState state) {
        playbackState = state;
    }

    public boolean isSameSource(Playlist other) {
        return other != null && id.equals(other.id) && String.valueOf(owner).equals(String.valueOf(other.owner));
    }

    /**
     * The JSON form that the playlist manager saves: id, owner, load mode, current index, modes
     * and items.
     */
    final JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (AudioItem item : items) {
            array.put(new JSONObject().put("title", item.getTitle()).put("uri", item.getUri())
                    .put("location", item.getLocation()).put("locale", item.getLocale())
                    .put("year", item.getYear()).put("extraInfo", item.getExtraInfo())
                    .put("type", item.getType().name()));
        }
        return new JSONObject().put("id", id).put("owner", owner).put("loadMode", loadMode.name())
                .put("currentIndex", currentIndex).put("shuffleMode", shuffleMode.name())
                .put("repeatMode", repeatMode.name()).put("items", array);
    }

    static Playlist fromJson(JSONObject json) throws JSONException {
        Playlist playlist = new Playlist(json.getString("id"), json.optString("owner", null),
                PlaylistLoadMode.valueOf(json.getString("loadMode")));
        JSONArray array = json.getJSONArray("items");
        List<AudioItem> list = new ArrayList<AudioItem>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            list.add(new AudioItem(item.optString("title", null), item.getString("uri"),
                    item.optString("location", null), item.optString("locale", null),
                    item.optString("year", null), item.optString("extraInfo", null),
                    TrackType.valueOf(item.getString("type"))));
        }
        playlist.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
        playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
        playlist.currentIndex = json.getInt("currentIndex");
        playlist.setItems(list);
        return playlist;
    }
}
