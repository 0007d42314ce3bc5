/*
 * Handles AudioCacheSaver's result broadcasts for an AudioCacheService. A result counts only when
 * it names service.savingFileName. Each of SAVED, CANCELLED and ERROR then reports itself, clears
 * saving and savingFileName, and starts the load held in pendingLoadName, if there is one. So a
 * load asked for during a save runs once that save is over.
 */
package com.evvora.ethionews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.evvora.ethionews.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra("com.evvora.ethionews.extra.FILENAME");
            // A result for any other file, or without a name, changes nothing, so a late result
            // from an earlier save can't end the current one.
            if(filename != null && (filename.equals(service.savingFileName))) {
                service.broadcastSaved(filename);
                service.saving = false;
                service.savingFileName = "";
                // A null or empty pendingLoadName means no load is waiting.
                if(service.pendingLoadName != null && service.pendingLoadName.length() > 0) {
                    service.loadCache(service.pendingLoadName);
                    // Cleared once the load has started. The loader receiver also clears it when
                    // that file's LOADED result arrives.
                    service.pendingLoadName = "";
                }
            }
        }
        else if("com.evvora.ethionews.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.evvora.ethionews.extra.FILENAME");
            if(filename != null && (filename.equals(service.savingFileName))) {
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFileName = "";
                if(service.pendingLoadName != null && service.pendingLoadName.length() > 0) {
                    service.loadCache(service.pendingLoadName);
                    service.pendingLoadName = "";
                }
            }
        }
        else if("com.evvora.ethionews.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.evvora.ethionews.extra.FILENAME");
            if(filename != null && (filename.equals(service.savingFileName))) {
                // a pending load still goes ahead after a failed save
                service.broadcastGenericError();
                service.saving = false;
                service.savingFileName = "";
                if(service.pendingLoadName != null && service.pendingLoadName.length() > 0) {
                    service.loadCache(service.pendingLoadName);
                    service.pendingLoadName = "";
                }
            }
        }
    }
}
