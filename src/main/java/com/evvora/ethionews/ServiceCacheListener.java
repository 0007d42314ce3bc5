package com.evvora.ethionews;

/**
 * Set on the service's cache in onCreate; broadcasts each status change.
 */
final class ServiceCacheListener implements CacheListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String url, CacheStatus status) {
        service.broadcastStatusChange(url, status);
    }
}
