package com.evvora.ethionews;

/**
 * Receives the tags a metadata task read, on the main thread.
 */
public interface MetadataListener {
    void onMetadataLoaded(TrackMetadata metadata);
}
