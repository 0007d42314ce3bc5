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
            return MetadataTask.readTags(retriever);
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
