/*
 * Receives loaded tags for one audio item and fills the track-info dialog from them: it removes
 * dialog 3, clears the current task and pending item, takes title and extra info from the item and
 * artist, album and year from the tags, then sets the showing flag and shows dialog 2.
 */
package com.evvora.ethionews;

final class MetadataCallback implements MetadataListener {
    final AudioItem audioItem;
    final Audio42989 audioActivity;

    MetadataCallback(Audio42989 activity, AudioItem audioItem) {
        this.audioActivity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        this.audioActivity.removeDialog(3);
        this.audioActivity.currentTask = null;
        this.audioActivity.trackInfoTitle = this.audioItem.getTitle();
        // A null result leaves artist, album and year as empty strings rather than null.
        if (metadata == null) {
            this.audioActivity.trackInfoArtist = "";
            this.audioActivity.trackInfoAlbum = "";
            this.audioActivity.trackInfoYear = "";
        } else {
            this.audioActivity.trackInfoArtist = metadata.getArtist();
            this.audioActivity.trackInfoAlbum = metadata.getAlbum();
            this.audioActivity.trackInfoYear = metadata.getYear();
        }

        // Stream text is blank on this path whatever the tags hold.
        this.audioActivity.trackInfoShoutcast = "";
        this.audioActivity.trackInfoExtra = this.audioItem.getExtraInfo();
        this.audioActivity.trackInfoDescription = this.audioActivity.trackInfoExtra;
        this.audioActivity.showingTrackInfo = true;
        this.audioActivity.pendingTrackInfoItem = null;
        this.audioActivity.showDialog(2);
    }
}
