/*
 * Mirrors the downloader's broadcasts into the audio cache service: each action names its URL in
 * FROM_URI and is acted on only when that URL is non-empty and already an item of the service's
 * cache. DOWNLOADING and DOWNLOADED set the item's status and rebroadcast with the TO_PATH file
 * path, CANCELLED only sets the status, and ERROR sets it and reports the downloader's message.
 */
package com.evvora.ethionews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * The service whose cache is updated and whose broadcast methods are called for each matched
     * action.
     */
    final AudioCacheService service;

    public FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.evvora.ethionews.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String url = intent.getStringExtra("com.evvora.ethionews.extra.FROM_URI");
            // URLs the cache does not hold are ignored, so downloads it does not track change
            // nothing.
            if(url != null && url.length() > 0 && service.cache.hasItem(url)) {
                String path = intent.getStringExtra("com.evvora.ethionews.extra.TO_PATH");
                service.cache.setStatus(url, CacheStatus.DOWNLOADING);
                service.broadcastDownloading(url, path);
            }
        }

        if("com.evvora.ethionews.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String url = intent.getStringExtra("com.evvora.ethionews.extra.FROM_URI");
            if(url != null && url.length() > 0 && service.cache.hasItem(url)) {
                String path = intent.getStringExtra("com.evvora.ethionews.extra.TO_PATH");
                service.cache.setCached(url, true);
                service.cache.setStatus(url, CacheStatus.DOWNLOADED);
                // A broadcast without the AUTOPLAY extra counts as false.
                boolean autoPlay = intent.getBooleanExtra("com.evvora.ethionews.extra.AUTOPLAY", false);
                service.broadcastDownloaded(url, path, autoPlay);
            }
        }
        else if("com.evvora.ethionews.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String url = intent.getStringExtra("com.evvora.ethionews.extra.FROM_URI");
            if(url != null && url.length() > 0 && service.cache.hasItem(url)) {
                service.cache.setStatus(url, CacheStatus.CANCELLED);
            }
        }
        else if("com.evvora.ethionews.FileDownloader.broadcast.ERROR".equals(action)) {
            String url = intent.getStringExtra("com.evvora.ethionews.extra.FROM_URI");
            if(url != null && url.length() > 0 && service.cache.hasItem(url)) {
                service.cache.setStatus(url, CacheStatus.ERROR);
                String errMsg = intent.getStringExtra("com.evvora.ethionews.extra.ERROR_MESSAGE");
                // A missing or empty message falls back to the generic error broadcast.
                if(errMsg != null && errMsg.length() > 0) {
                    service.broadcastFileError(errMsg);
                }
                else {
                    service.broadcastGenericError();
                }
            }
        }
    }
}
