package com.evvora.ethionews;

/**
 * Tags read from a track. Any tag may be null when the file does not carry it.
 */
public final class TrackMetadata {
    private static final TrackMetadata EMPTY = new TrackMetadata(null, null, null, null, null, null);

    final String title;
    final String artist;
    final String album;
    final String year;
    final String duration;
    final String genre;

    TrackMetadata(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /**
     * The shared instance with no tags, used when reading failed.
     */
    public static TrackMetadata empty() {
        return EMPTY;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getAlbum() {
        return this.album;
    }

    public String getYear() {
        return this.year;
    }
}
