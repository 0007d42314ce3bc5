/*
 * Shows the track-info dialog with only what the item itself provides: after removing dialog 3 and
 * clearing task and pending item, it sets title and extra info from the item, blanks artist,
 * album, year and stream text, then sets the showing flag and shows dialog 2.
 */
package com.evvora.ethionews;

final class ResetTrackRunnable implements Runnable {
    final AudioItem audioItem;
    final Audio42989 audioActivity;

    ResetTrackRunnable(Audio42989 activity, AudioItem audioItem) {
        this.audioActivity = activity;
        this.audioItem = audioItem;
    }

    public final void run() {
        this.audioActivity.removeDialog(3);
        this.audioActivity.currentTask = null;
        this.audioActivity.pendingTrackInfoItem = null;
        this.audioActivity.trackInfoTitle = this.audioItem.getTitle();
        this.audioActivity.trackInfoArtist = "";
        this.audioActivity.trackInfoAlbum = "";
        this.audioActivity.trackInfoYear = "";
        this.audioActivity.trackInfoShoutcast = "";
        this.audioActivity.trackInfoExtra = this.audioItem.getExtraInfo();
        this.audioActivity.trackInfoDescription = this.audioActivity.trackInfoExtra;
        this.audioActivity.showingTrackInfo = true;
        this.audioActivity.showDialog(2);
    }
}
