package com.evvora.ethionews;

/**
 * Run once a cached file is deleted: marks the URL uncached with status READY, as deleteAudio
 * does for a file already gone, and broadcasts the deletion.
 */
final class FileDeleteAction implements Runnable {
    final AudioCacheService service;
    final String url;
    final String path;

    FileDeleteAction(AudioCacheService service, String url, String path) {
        this.service = service;
        this.url = url;
        this.path = path;
    }

    @Override
    public void run() {
        // The service's own setters do nothing once it is destroyed.
        service.setCached(url, false);
        service.setStatus(url, CacheStatus.READY);
        service.broadcastDeleted(url, path);
    }
}
