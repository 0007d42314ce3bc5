/*
 * Handles AudioCacheLoader's result broadcasts for an AudioCacheService, whose fields it reads and
 * writes directly. A result counts only when it names the file in service.loadingFileName. Each
 * counted result reports its outcome through the service and then clears loading and
 * loadingFileName.
 */
package com.evvora.ethionews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.evvora.ethionews.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.evvora.ethionews.extra.FILENAME");
            // A result with no file name, or for a file other than the one now loading, is ignored
            // and leaves the service's state alone.
            if(filename != null && (filename.equals(service.loadingFileName))) {
                service.pendingSaveName = filename;
                service.cache = ((AudioCacheMap)intent.getParcelableExtra("com.evvora.ethionews.extra.AUDIO_CACHE"));
                // A load of this same file waiting in pendingLoadName is fulfilled by this result.
                // It is cleared so the saver receiver won't start that load again after a save.
                if(filename.equals(service.pendingLoadName)) {
                    service.pendingLoadName = "";
                }

                // A map that arrives by parcel has no listener, so one is set here on every load.
                service.cache.setListener(new LoadedCacheListener(this));
                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingFileName = "";
            }
        }
        else if("com.evvora.ethionews.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.evvora.ethionews.extra.FILENAME");
            if(filename != null && (filename.equals(service.loadingFileName))) {
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFileName = "";
            }
        }
        else if("com.evvora.ethionews.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.evvora.ethionews.extra.FILENAME");
            if(filename != null && (filename.equals(service.loadingFileName))) {
                service.broadcastGenericError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }
}
