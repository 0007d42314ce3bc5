package com.evvora.ethionews;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Downloads FROM_URI to TO_PATH, one request at a time, broadcasting DOWNLOADING, then
 * DOWNLOADED, CANCELLED or ERROR. The data goes to TO_PATH + ".part" first and is renamed when
 * complete, so a file at TO_PATH is always whole. The CANCEL action stops the running download of
 * its FROM_URI.
 */
public class FileDownloader extends IntentService {
    static final String ACTION_CANCEL = "com.evvora.ethionews.FileDownloader.action.CANCEL";
    static final String EXTRA_FROM_URI = "com.evvora.ethionews.extra.FROM_URI";
    static final String EXTRA_TO_PATH = "com.evvora.ethionews.extra.TO_PATH";
    /** URLs whose running download is to stop, checked by the copy loop. */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());
    /** The URL being downloaded, or null. */
    private volatile String current;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Handles CANCEL at once on the main thread, since the worker is busy with the download. Every
     * intent still goes to the queue, so the service stops only after its last request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            String url = intent.getStringExtra(EXTRA_FROM_URI);
            // With no download of the URL running there is nothing to stop, and the request is
            // answered at once.
            if (url != null && url.equals(current))
                cancelled.add(url);
            else
                sendBroadcast(result("CANCELLED", url));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || ACTION_CANCEL.equals(intent.getAction()))
            return;
        String url = intent.getStringExtra(EXTRA_FROM_URI);
        String path = intent.getStringExtra(EXTRA_TO_PATH);
        File file = new File(path);
        File part = new File(path + ".part");
        cancelled.remove(url);
        current = url;
        try {
            // A file already at the path is complete, and is kept unless OVERWRITE is set.
            if (!file.exists() || intent.getBooleanExtra("com.evvora.ethionews.extra.OVERWRITE", false)) {
                sendBroadcast(result("DOWNLOADING", url).putExtra(EXTRA_TO_PATH, path));
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    String accept = intent.getStringExtra("com.evvora.ethionews.extra.ACCEPT_HEADER");
                    if (accept != null)
                        connection.setRequestProperty("Accept", accept);
                    // The type is checked before anything is written, so a refused response
                    // leaves no file.
                    String type = connection.getContentType();
                    ArrayList<String> refused = intent.getStringArrayListExtra(
                            "com.evvora.ethionews.extra.UNACCEPTABLE_MIME_TYPES");
                    if (type != null && refused != null
                            && refused.contains(type.split(";")[0].trim().toLowerCase(Locale.ROOT))) {
                        sendBroadcast(result("ERROR", url).putExtra("com.evvora.ethionews.extra.ERROR_MESSAGE",
                                "Unacceptable content type " + type));
                        return;
                    }
                    if (!copy(connection.getInputStream(), part, url)) {
                        part.delete();
                        sendBroadcast(result("CANCELLED", url));
                        return;
                    }
                } finally {
                    connection.disconnect();
                }
                if (!part.renameTo(file))
                    throw new IOException("Cannot rename " + part + " to " + file);
            }
            sendBroadcast(result("DOWNLOADED", url).putExtra(EXTRA_TO_PATH, path)
                    .putExtra("com.evvora.ethionews.extra.AUTOPLAY",
                            intent.getBooleanExtra("com.evvora.ethionews.extra.AUTOPLAY", false)));
        } catch (IOException e) {
            part.delete();
            sendBroadcast(result("ERROR", url).putExtra("com.evvora.ethionews.extra.ERROR_MESSAGE", e.toString()));
        } finally {
            current = null;
            cancelled.remove(url);
        }
    }

    /**
     * Copies in to the file, closing both. Returns false if the URL was cancelled meanwhile.
     */
    private boolean copy(InputStream in, File file, String url) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                if (cancelled.contains(url))
                    return false;
                out.write(buffer, 0, count);
            }
            return true;
        } finally {
            out.close();
            in.close();
        }
    }

    // A result broadcast for the URL, limited to this app so the not-exported receiver gets it.
    private Intent result(String event, String url) {
        Intent intent = new Intent("com.evvora.ethionews.FileDownloader.broadcast." + event);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_FROM_URI, url);
        return intent;
    }
}
