package com.evvora.ethionews;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads track tags from a URL off the main thread and passes them to the listener unless the task
 * was cancelled.
 */
public final class UrlLoadTask extends AsyncTask<String, Integer, TrackMetadata> implements CancellableTask {
    private MetadataListener listener;

    public UrlLoadTask(MetadataListener metadataListener) {
        this.listener = metadataListener;
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener on cancel keeps a late result from reaching it.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(TrackMetadata metadata) {
        if ((!this.isCancelled()) && (this.listener != null)) {
            this.listener.onMetadataLoaded(metadata);
        }
    }

    /**
     * Only the first URL is used. A null URL or any runtime failure yields TrackMetadata.empty().
     */
    @Override
    protected final TrackMetadata doInBackground(String[] urls) {
        if (urls[0] == null) {
            return TrackMetadata.empty();
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(urls[0], new HashMap<String, String>());
            // Same keys as MetadataTask: album artist stands in for a missing artist.
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (artist == null) {
                artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            }
            return new TrackMetadataBuilder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .artist(artist).album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
        }
        catch (RuntimeException e) {
            e.printStackTrace();
            return TrackMetadata.empty();
        }
        finally {
            try {
                retriever.release();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
