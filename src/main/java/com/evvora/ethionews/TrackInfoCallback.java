/*
 * Receives stream information for an item and fills the track-info dialog fields from it. It
 * removes dialog 3 and clears the task, builds the title and a multi-line stream status text,
 * blanks artist, album and year, then sets the showing flag, clears the pending item and shows
 * dialog 2.
 */
package com.evvora.ethionews;

final class TrackInfoCallback implements TrackInfoListener {
    final AudioItem audioItem;
    final Audio42989 audioActivity;

    TrackInfoCallback(Audio42989 activity, AudioItem audioItem) {
        this.audioActivity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(StreamInfo trackInfo) {
        this.audioActivity.removeDialog(3);
        this.audioActivity.currentTask = null;
        // A null result, or the very object StreamInfo.empty() returns, compared by identity,
        // leaves the item's own title and blank stream text.
        if ((trackInfo == null) || (trackInfo == StreamInfo.empty())) {
            this.audioActivity.trackInfoTitle = this.audioItem.getTitle();
            this.audioActivity.trackInfoShoutcast = "";
        } else {
            String sep = System.getProperty("line.separator");
            // A non-empty song title goes below the item title after an empty line: item title T
            // and song S give T, separator, separator, S.
            if (trackInfo.getSongTitle().length() <= 0) {
                this.audioActivity.trackInfoTitle = this.audioItem.getTitle();
            } else {
                this.audioActivity.trackInfoTitle = this.audioItem.getTitle() + sep + sep + trackInfo.getSongTitle();
            }

            int statusResId;
            StringBuilder shoutcastInfo = new StringBuilder();
            // Any non-zero stream status counts as online; 0 means offline.
            if (trackInfo.getStreamStatus() != 0) {
                statusResId = R.string.metadata_status_online;
            } else {
                statusResId = R.string.metadata_status_offline;
            }

            // Lines are status, current and unique listeners, peak, max and bitrate, joined by the
            // line separator with none after the last.
            shoutcastInfo.append(this.audioActivity.getString(statusResId)).append(sep);
            shoutcastInfo.append(this.audioActivity.getString(R.string.metadata_current_listeners,
                    trackInfo.getCurrentListeners(), trackInfo.getUniqueListeners()));
            shoutcastInfo.append(sep);
            shoutcastInfo.append(this.audioActivity.getString(R.string.metadata_peak_listeners,
                    trackInfo.getPeakListeners()));
            shoutcastInfo.append(sep);
            shoutcastInfo.append(this.audioActivity.getString(R.string.metadata_max_listeners,
                    trackInfo.getMaxListeners()));
            shoutcastInfo.append(sep);
            shoutcastInfo.append(this.audioActivity.getString(R.string.metadata_bitrate,
                    trackInfo.getBitrate()));
            this.audioActivity.trackInfoShoutcast = shoutcastInfo.toString();
        }

        this.audioActivity.trackInfoArtist = "";
        this.audioActivity.trackInfoAlbum = "";
        this.audioActivity.trackInfoYear = "";
        this.audioActivity.trackInfoExtra = this.audioItem.getExtraInfo();
        this.audioActivity.trackInfoDescription = this.audioActivity.trackInfoExtra;
        this.audioActivity.showingTrackInfo = true;
        this.audioActivity.pendingTrackInfoItem = null;
        this.audioActivity.showDialog(2);
    }
}
