/*
 * Gathers the six tags through chained setters, each of which returns the same builder, and build
 * copies whatever is set at that moment into a new TrackMetadata. Setting a tag twice keeps the
 * last value, and a tag never set stays null.
 */
package com.evvora.ethionews;

/**
 * Collects tags one by one and builds a TrackMetadata; unset tags stay null.
 */
public final class TrackMetadataBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    public TrackMetadataBuilder title(String title) {
        this.title = title;
        return this;
    }

    public TrackMetadataBuilder artist(String artist) {
        this.artist = artist;
        return this;
    }

    public TrackMetadataBuilder album(String album) {
        this.album = album;
        return this;
    }

    public TrackMetadataBuilder year(String year) {
        this.year = year;
        return this;
    }

    public TrackMetadataBuilder duration(String duration) {
        this.duration = duration;
        return this;
    }

    public TrackMetadataBuilder genre(String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * Never hands out the shared empty instance: even with no tag set it makes a fresh object with
     * all six fields null, and each call yields a separate object.
     */
    public TrackMetadata build() {
        return new TrackMetadata(this.title, this.artist, this.album, this.year, this.duration, this.genre);
    }
}
