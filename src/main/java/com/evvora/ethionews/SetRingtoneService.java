package com.evvora.ethionews;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a playlist track the device's ringtone, notification or alarm sound: copies its audio (an
 * asset, or the file at its URL) into the matching public folder, enters that file in the media
 * store and sets it as the default sound of that type. Broadcasts RINGTONE_SET when done, or ERROR.
 */
public class SetRingtoneService extends IntentService {

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra("com.evvora.ethionews.SetRingtoneService.AUDIO_ITEM");
        String folder = intent.getStringExtra("com.evvora.ethionews.SetRingtoneService.AUDIO_FOLDER");
        int type = intent.getIntExtra("com.evvora.ethionews.SetRingtoneService.RINGTONE_TYPE",
                RingtoneManager.TYPE_RINGTONE);
        String dirName = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : Environment.DIRECTORY_RINGTONES;
        String name = Uri.parse(item.getUri()).getLastPathSegment();
        // An asset sits under the playlist's folder when one is set; any other track is a URL.
        String assetName = item.getUri();
        if (folder != null && !"".equals(folder))
            assetName = folder + "/" + assetName;
        ContentResolver resolver = getContentResolver();
        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase()));
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        String action = "com.evvora.ethionews.SetRingtoneService.ERROR";
        try (InputStream in = item.isAsset() ? getAssets().open(assetName) : new URL(item.getUri()).openStream()) {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The media store makes the file in the public folder; the audio is written through it.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, dirName);
                uri = resolver.insert(contentUri, values);
                if (uri != null)
                    copy(in, resolver.openOutputStream(uri));
            } else {
                File file = new File(Environment.getExternalStoragePublicDirectory(dirName), name);
                file.getParentFile().mkdirs();
                copy(in, new FileOutputStream(file));
                // A file set before has a row already, which is replaced.
                String path = file.getAbsolutePath();
                values.put(MediaStore.MediaColumns.DATA, path);
                resolver.delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[] {path});
                uri = resolver.insert(contentUri, values);
            }
            if (uri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                action = "com.evvora.ethionews.SetRingtoneService.RINGTONE_SET";
            }
        } catch (IOException | SecurityException e) {
            // Writing the system setting needs the user's WRITE_SETTINGS grant.
            e.printStackTrace();
        }
        Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(result);
    }

    /**
     * Copies all of in to out, then closes out.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try (out) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
        }
    }
}
