package com.evvora.ethionews;

/**
 * Receives a live stream's server status, on the main thread.
 */
public interface TrackInfoListener {
    void onTrackInfo(StreamInfo info);
}
