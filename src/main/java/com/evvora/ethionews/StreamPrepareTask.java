package com.evvora.ethionews;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a live stream's status from its SHOUTCAST server's 7.html page off the main thread and
 * passes it to the listener unless the task was cancelled.
 */
public final class StreamPrepareTask extends AsyncTask<String, Integer, StreamInfo> implements CancellableTask {
    private TrackInfoListener listener;

    public StreamPrepareTask(TrackInfoListener trackInfoListener) {
        this.listener = trackInfoListener;
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener on cancel keeps a late result from reaching it.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(StreamInfo info) {
        if ((!this.isCancelled()) && (this.listener != null)) {
            this.listener.onTrackInfo(info);
        }
    }

    /**
     * Only the first URL is used. Any failure (bad URL, connection, HTTP error, malformed page)
     * yields StreamInfo.empty().
     */
    @Override
    protected final StreamInfo doInBackground(String[] urls) {
        HttpURLConnection connection = null;
        try {
            URL streamUrl = new URL(urls[0]);
            // The status page sits at the root of the stream's host and port.
            URL statusUrl = new URL(streamUrl.getProtocol(), streamUrl.getHost(), streamUrl.getPort(), "/7.html");
            connection = (HttpURLConnection) statusUrl.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // SHOUTCAST v1 answers 7.html only to browser-like clients.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return StreamInfo.empty();
            }

            StringBuilder page = new StringBuilder();
            Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            try {
                char[] buffer = new char[1024];
                int count;
                while ((count = reader.read(buffer)) != -1) {
                    page.append(buffer, 0, count);
                }
            }
            finally {
                reader.close();
            }
            return StreamPrepareTask.parseStatus(page.toString());
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (RuntimeException e) {
            e.printStackTrace();
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return StreamInfo.empty();
    }

    /**
     * Parses {@code <html><body>CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,
     * UNIQUELISTENERS,BITRATE,SONGTITLE</body></html>}. The song title is everything after the
     * sixth comma, so it may contain commas itself.
     */
    private static StreamInfo parseStatus(String page) {
        int start = page.indexOf("<body>");
        int end = page.lastIndexOf("</body>");
        if ((start < 0) || (end < start)) {
            return StreamInfo.empty();
        }

        String[] fields = page.substring(start + "<body>".length(), end).split(",", 7);
        if (fields.length < 7) {
            return StreamInfo.empty();
        }

        // A non-numeric count throws NumberFormatException, which the caller turns into empty().
        return new StreamInfo(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
    }
}
