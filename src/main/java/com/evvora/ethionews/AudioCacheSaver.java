package com.evvora.ethionews;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map of each request to the file FILENAME in the app's files folder,
 * then broadcasts SAVED, or ERROR if the file could not be written.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.evvora.ethionews.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.evvora.ethionews.extra.AUDIO_CACHE");
        String result = "SAVED";
        // The map goes to a temporary file that then replaces the old one, so a failed write
        // leaves the last saved cache intact.
        File file = new File(getFilesDir(), filename);
        File temp = new File(getFilesDir(), filename + ".tmp");
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)));
            try {
                map.writeTo(out);
            } finally {
                out.close();
            }
            if (!temp.renameTo(file))
                throw new IOException("Cannot rename " + temp + " to " + file);
        } catch (IOException e) {
            temp.delete();
            result = "ERROR";
        }
        Intent done = new Intent("com.evvora.ethionews.AudioCacheSaver.broadcast." + result);
        done.addCategory(Intent.CATEGORY_DEFAULT);
        // Limited to this app, so the service's not-exported receiver gets it.
        done.setPackage(getPackageName());
        done.putExtra("com.evvora.ethionews.extra.FILENAME", filename);
        sendBroadcast(done);
    }
}
