package com.evvora.ethionews;

/**
 * Set on a freshly loaded cache by the loader receiver; broadcasts each status change through the
 * receiver's service.
 */
final class LoadedCacheListener implements CacheListener {
    final AudioCacheLoaderReceiver receiver;

    LoadedCacheListener(AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String url, CacheStatus status) {
        receiver.service.broadcastStatusChange(url, status);
    }
}
