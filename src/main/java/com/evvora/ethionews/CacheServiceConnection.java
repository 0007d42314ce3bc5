/*
 * Tracks the activity's connection to the audio cache service and asks the service to load the
 * cache file as soon as it connects.
 */
package com.evvora.ethionews;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio42989 audioActivity;

    CacheServiceConnection(Audio42989 activity) {
        this.audioActivity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        // The binder is expected to be a ServiceBinder whose service is an AudioCacheService.
        this.audioActivity.cacheService = ((AudioCacheService) ((ServiceBinder) service).getService());
        this.audioActivity.cacheServiceConnected = true;
        this.audioActivity.cacheService.requestLoad("Audio42989_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Losing the service clears cacheServiceConnected, the flag set on connect.
        this.audioActivity.cacheServiceConnected = false;
        // Dropping the reference as well leaves the activity no handle to a disconnected service.
        this.audioActivity.cacheService = null;
    }
}
