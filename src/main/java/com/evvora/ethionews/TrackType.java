package com.evvora.ethionews;

/**
 * Kind of a playlist track, as named in R.array.Audio42989_track_types: an asset file, a file at
 * a URL, a live stream, or a podcast feed whose episodes replace it when the playlist expands.
 */
public enum TrackType {
    ASSET, URL, LIVE_STREAM, PODCAST;

    public boolean isLiveStream() {
        return this == LIVE_STREAM;
    }
}
