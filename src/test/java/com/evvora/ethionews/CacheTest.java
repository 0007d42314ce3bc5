/*
 * Robolectric tests of AudioCacheService. Each test starts the local station, builds an AppHost
 * and takes the single AudioCacheService instance it holds. send wraps an action and one string
 * extra into an explicit intent and delivers it through AppHost.start. settle then lets background
 * work and follow-up intents finish, after which the tests inspect broadcasts, reported statuses,
 * files under the cache path and the cache map. The cancel test runs its own blocking HTTP server
 * so that it can catch a download while it is running.
 */
package com.evvora.ethionews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * AudioCacheService: the cache file loaded for the activity and saved, downloads into the cache
 * folder, refused and cancelled downloads, and deletion, driven through its intents.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    /**
     * An episode served by the station, used as the download that succeeds.
     */
    static final String EP1 = "http://localhost:18089/episodes/episode1.mp3";
    private AppHost host;
    private AudioCacheService cache;

    @Before
    public void setUp() throws Exception {
        AppHost.startStation();
        host = new AppHost();
        // This is the same object the activity binds to, because AppHost keeps one service per
        // class and hands its binder to bindService.
        cache = host.service(AudioCacheService.class);
    }

    /**
     * Callers pass only the short suffix, such as DOWNLOAD or FROM_URI; the action and extra
     * prefixes are added here.
     */
    private void send(String action, String extra, String value) {
        Intent intent = new Intent("com.evvora.ethionews.AudioCache.action." + action, null, host.app,
                AudioCacheService.class);
        host.start(intent.putExtra("com.evvora.ethionews.extra." + extra, value));
    }

    /**
     * Picks out, in send order, the broadcasts recorded so far whose action is the cache broadcast
     * prefix plus the given event.
     */
    private List<Intent> sent(String event) {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : shadowOf(host.app).getBroadcastIntents())
            if (intent.getAction().equals("com.evvora.ethionews.AudioCache.broadcast." + event))
                found.add(intent);
        return found;
    }

    /**
     * The STATUS extra of each STATUS_CHANGE broadcast in order, which gives the sequence of
     * states the service reported.
     */
    private List<String> statuses() {
        List<String> found = new ArrayList<String>();
        for (Intent intent : sent("STATUS_CHANGE"))
            found.add(intent.getStringExtra("com.evvora.ethionews.extra.STATUS"));
        return found;
    }

    /**
     * Reads a saved cache map with AudioCacheMap's stream constructor, the counterpart of writeTo.
     */
    private static AudioCacheMap read(File file) throws Exception {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            return new AudioCacheMap(in);
        }
    }

    @Test
    public void activityBindsAndLoadsCacheFileThenServiceSavesIt() throws Exception {
        // Writes the cache file before the screen opens, with EP1 marked as cached, under the file
        // name that the LOADED broadcast must report.
        File file = new File(host.app.getFilesDir(), "Audio42989_cache.dat");
        AudioCacheMap stored = new AudioCacheMap();
        stored.setCached(EP1, true);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            stored.writeTo(out);
        }
        ActivityController<Audio42989> controller = ScreenTest.open(host);
        // The activity's field must hold the very service that AppHost handed to bindService.
        assertSame(cache, controller.get().cacheService);
        assertEquals("Audio42989_cache.dat", sent("LOADED").get(0).getStringExtra("com.evvora.ethionews.extra.FILENAME"));
        assertTrue(cache.isCached(EP1));
        // Stopping the activity must unbind its CacheServiceConnection.
        controller.stop();
        assertTrue(shadowOf(host.app).getUnboundServiceConnections().stream()
                .anyMatch(c -> c instanceof CacheServiceConnection));
        // Deleting the file first proves that onDestroy writes it again, rather than the test
        // reading the copy it wrote itself.
        assertTrue(file.delete());
        cache.onDestroy();
        host.settle();
        assertTrue(read(file).isCached(EP1));
    }

    @Test
    public void downloadsEpisodeIntoCacheFolderOnce() {
        send("DOWNLOAD", "FROM_URI", EP1);
        host.settle();
        Intent done = sent("DOWNLOADED").get(0);
        File file = new File(done.getStringExtra("com.evvora.ethionews.extra.TO_PATH"));
        // Length of the body the station serves for this episode, so a shorter file means an
        // incomplete download.
        assertEquals(4520, file.length());
        assertEquals(new File(cache.getCachePath()), file.getParentFile());
        assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses());
        assertTrue(cache.isCached(EP1));
        // A second request for a URL already cached must only report ALREADY_IN_CACHE, with no
        // second DOWNLOADED broadcast.
        send("DOWNLOAD", "FROM_URI", EP1);
        host.settle();
        assertEquals(1, sent("ALREADY_IN_CACHE").size());
        assertEquals(1, sent("DOWNLOADED").size());
        assertEquals(CacheStatus.READY, cache.getStatus(EP1));
    }

    @Test
    public void htmlAnswerEndsInErrorWithoutFile() {
        String url = "http://localhost:18089/7.html";
        send("DOWNLOAD", "FROM_URI", url);
        host.settle();
        assertEquals(CacheStatus.ERROR, cache.getStatus(url));
        // The FILE extra of the ERROR broadcast must name the text/html content type of the reply.
        assertTrue(sent("ERROR").get(0).getStringExtra("com.evvora.ethionews.extra.FILE").contains("text/html"));
        assertFalse(new File(cache.getPath(url)).exists());
        assertFalse(cache.isCached(url));
    }

    @Test
    public void savedCacheOutlivesDeleteAndLoadsBack() {
        send("DOWNLOAD", "FROM_URI", EP1);
        host.settle();
        File file = new File(cache.getPath(EP1));
        // Saving to t.dat before the delete keeps a map that still marks EP1 as cached, and
        // LOAD_CACHE restores it at the end.
        send("SAVE_CACHE", "FILENAME", "t.dat");
        host.settle();
        send("DELETE", "FROM_URI", EP1);
        host.settle();
        assertFalse(file.exists());
        assertFalse(cache.isCached(EP1));
        assertEquals(file.getPath(), sent("DELETED").get(0).getStringExtra("com.evvora.ethionews.extra.TO_PATH"));
        // After a delete, the last status reported for the URL is READY.
        assertEquals("READY", statuses().get(statuses().size() - 1));
        send("LOAD_CACHE", "FILENAME", "t.dat");
        host.settle();
        assertTrue(cache.isCached(EP1));
    }

    @Test
    public void cancelStopsRunningDownload() throws Exception {
        // A server that holds its answer until the cancel is in.
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        slow.createContext("/", exchange -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write(new byte[100]);
            exchange.close();
        });
        slow.start();
        try {
            String url = "http://localhost:" + slow.getAddress().getPort() + "/a.mp3";
            send("DOWNLOAD", "FROM_URI", url);
            // The service has started an intent for itself. It is delivered here by hand rather
            // than through settle, so the test keeps control while the server holds its reply.
            host.start(shadowOf(host.app).getNextStartedService());
            // Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each time so
            // status updates posted there are applied, until the download reports DOWNLOADING.
            for (int i = 0; cache.getStatus(url) != CacheStatus.DOWNLOADING && i < 500; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            cache.cancelDownload(url);
            // Delivers the intent started by cancelDownload while the server is still holding its
            // reply.
            host.start(shadowOf(host.app).getNextStartedService());
            // Only now does the server reply, so the body arrives after the cancel.
            gate.countDown();
            host.settle();
            assertEquals(CacheStatus.CANCELLED, cache.getStatus(url));
            assertFalse(new File(cache.getPath(url)).exists());
            // Neither the final file nor its .part partial file may remain after a cancel.
            assertFalse(new File(cache.getPath(url) + ".part").exists());
        } finally {
            // Opening the gate again in finally frees the server thread if the test fails early;
            // countDown on an open latch does nothing.
            gate.countDown();
            slow.stop(0);
        }
    }
}
