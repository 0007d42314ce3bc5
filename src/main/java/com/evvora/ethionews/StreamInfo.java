package com.evvora.ethionews;

/**
 * Status of a SHOUTCAST stream as its server's 7.html page reports it.
 */
public final class StreamInfo {
    /** Shared result for a failed lookup; callers compare against it by identity. */
    private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int streamStatus;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    StreamInfo(int currentListeners, int streamStatus, int peakListeners, int maxListeners, int uniqueListeners,
            int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.streamStatus = streamStatus;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    public static StreamInfo empty() {
        return EMPTY;
    }

    public String getSongTitle() {
        return this.songTitle;
    }

    /** 1 while the source is on air, 0 otherwise. */
    public int getStreamStatus() {
        return this.streamStatus;
    }

    public int getCurrentListeners() {
        return this.currentListeners;
    }

    public int getUniqueListeners() {
        return this.uniqueListeners;
    }

    public int getPeakListeners() {
        return this.peakListeners;
    }

    public int getMaxListeners() {
        return this.maxListeners;
    }

    /** Bitrate in kbit/s. */
    public int getBitrate() {
        return this.bitrate;
    }
}
