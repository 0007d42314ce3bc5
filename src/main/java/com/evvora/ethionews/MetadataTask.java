/*
 * Reads audio tags on a background thread and hands them to a listener. doInBackground passes the
 * descriptors to extractMetadata, which opens the first descriptor's byte range in a
 * MediaMetadataRetriever and reads the tags through readTags; onPostExecute then delivers the
 * result unless the task was cancelled or its listener dropped.
 */
package com.evvora.ethionews;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask<AssetFileDescriptor, Integer, TrackMetadata> implements CancellableTask {
    private MetadataListener listener;

    public MetadataTask(MetadataListener metadataListener) {
        this.listener = metadataListener;
    }

    /**
     * Dropping the listener here stops any callback from a cancelled task, alongside the
     * isCancelled check in onPostExecute.
     */
    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(TrackMetadata metadata) {
        if ((!this.isCancelled()) && (this.listener != null)) {
            this.listener.onMetadataLoaded(metadata);
        }
    }

    @Override
    protected final TrackMetadata doInBackground(AssetFileDescriptor[] descriptors) {
        return MetadataTask.extractMetadata(descriptors);
    }

    /**
     * Needs at least one descriptor, since index 0 is read before the try; a null descriptor or a
     * caught failure gives TrackMetadata.empty().
     */
    private static TrackMetadata extractMetadata(AssetFileDescriptor[] descriptors) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        if (descriptors[0] != null) {
            try {
                // Offset and length limit reading to the asset's own slice of the file descriptor.
                mediaMetadataRetriever.setDataSource(descriptors[0].getFileDescriptor(), descriptors[0].getStartOffset(),
                        descriptors[0].getLength());
                return MetadataTask.readTags(mediaMetadataRetriever);
            }
            catch (IllegalArgumentException e) {
                // IllegalArgumentException is caught ahead of the wider RuntimeException; both
                // print the trace and fall through to the empty result.
                e.printStackTrace();
            }
            catch (RuntimeException e1) {
                e1.printStackTrace();
            }
            finally {
                // Release sits in finally, so the retriever is freed after a successful return as
                // well as after a caught failure.
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return TrackMetadata.empty();
    }

    /**
     * Reads the tags of the retriever's data source; UrlLoadTask reads a URL's tags with it too.
     */
    static TrackMetadata readTags(MediaMetadataRetriever mediaMetadataRetriever) {
        // Album artist is used when artist is null.
        return new TrackMetadataBuilder()
                .title(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .artist((mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null) ?
                        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) :
                        mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                .album(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .year(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .duration(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .genre(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
    }
}
