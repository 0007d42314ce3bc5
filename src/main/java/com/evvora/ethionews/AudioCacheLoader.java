package com.evvora.ethionews;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the map in the file FILENAME of the app's files folder and broadcasts LOADED with it in
 * AUDIO_CACHE, or ERROR if the file can't be read. A missing file, as on a first start, loads as
 * an empty map.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.evvora.ethionews.extra.FILENAME");
        Intent done = new Intent("com.evvora.ethionews.AudioCacheLoader.broadcast.LOADED");
        File file = new File(getFilesDir(), filename);
        try {
            AudioCacheMap map = new AudioCacheMap();
            if (file.exists()) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
                try {
                    map = new AudioCacheMap(in);
                } finally {
                    in.close();
                }
            }
            done.putExtra("com.evvora.ethionews.extra.AUDIO_CACHE", map);
        } catch (IOException | IllegalArgumentException e) {
            // A truncated file or an unknown status name
            done.setAction("com.evvora.ethionews.AudioCacheLoader.broadcast.ERROR");
        }
        done.addCategory(Intent.CATEGORY_DEFAULT);
        // Limited to this app, so the service's not-exported receiver gets it.
        done.setPackage(getPackageName());
        done.putExtra("com.evvora.ethionews.extra.FILENAME", filename);
        sendBroadcast(done);
    }
}
