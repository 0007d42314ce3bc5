/*
 * Drives the playlist manager both through the activity's lifecycle and through intents sent
 * straight to the manager. Each outcome is checked in three ways: by counting the broadcast
 * actions Robolectric has recorded, by the saved playlist file's existence and modification time,
 * and by the manager's static status. setUp starts the station and deletes the playlist file, so
 * every test begins with no saved playlist. Broadcast counts add up over the whole test, so a
 * second open adds to the first open's counts.
 */
package com.evvora.ethionews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The feed playlist is expanded, saved, reloaded and refreshed through the playlist manager.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Actions and broadcasts are this prefix plus "action." or "broadcast." and a name, as P +
     * "broadcast.PLAYLIST_LOADED".
     */
    private static final String P = "com.evvora.ethionews.Audio42989.PlaylistManager.";
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86400000.
     */
    private static final long DAY = 86400000L;
    private AppHost host;
    private File file;

    @Before
    public void setUp() throws Exception {
        AppHost.startStation();
        host = new AppHost();
        file = host.app.getFileStreamPath("Audio42989_playlist.json");
        // The first open must find no saved file; the delete result is ignored because the file
        // may not exist.
        file.delete();
    }

    /**
     * Counts every broadcast sent since the test began, not just those from the latest action.
     */
    private int broadcasts(String name) {
        int n = 0;
        for (Intent intent : shadowOf(host.app).getBroadcastIntents())
            n += (P + "broadcast." + name).equals(intent.getAction()) ? 1 : 0;
        return n;
    }

    private static void assertShipped(Audio42989 activity) {
        String[] titles = {"Morning News", "Evening News", "Ethio News Live", "Episode 1", "Episode 2"};
        assertEquals(titles.length, activity.getListAdapter().getCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], ((AudioItem)activity.getListAdapter().getItem(i)).getTitle());
        // Index 4 is the last shipped item, and its URI is read from the playlist rather than from
        // the adapter.
        assertEquals("http://localhost:18089/episodes/episode2.mp3", activity.playlist.getItemUri(4));
    }

    /** Creates the options menu as the framework does and returns its refresh item. */
    private static MenuItem refreshItem(Audio42989 activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.refresh);
    }

    /**
     * Passes the test's file name as an extra so the manager reads and writes the same file that
     * setUp deletes.
     */
    private void manager(String action) {
        host.start(new Intent(P + "action." + action, null, host.app, Audio42989_PlaylistManager.class)
                .putExtra("com.evvora.ethionews.PlaylistManager.extra.FILENAME", file.getName()));
        host.settle();
    }

    private void close(ActivityController<Audio42989> controller) {
        // Runs the full teardown and settles, so the save done on stop finishes before the next
        // open.
        controller.pause().stop().destroy();
        host.settle();
    }

    @Test
    public void firstStartExpandsFeedAndSavesFile() {
        assertShipped(ScreenTest.open(host).get());
        assertEquals(1, broadcasts("PLAYLIST_NOT_LOADED"));
        assertTrue(file.exists());
        assertEquals(PlaylistStatus.SAVED, Audio42989_PlaylistManager.getStatus(host.app));
    }

    @Test
    public void laterStartLoadsSavedFile() {
        close(ScreenTest.open(host));
        assertShipped(ScreenTest.open(host).get());
        // The second open reads the file, and the expansion count stays at 1 from the first open
        // only.
        assertEquals(1, broadcasts("PLAYLIST_LOADED"));
        assertEquals(1, broadcasts("PLAYLIST_EXPANDED"));
    }

    @Test
    public void fileOlderThanADayIsExpandedAgain() {
        close(ScreenTest.open(host));
        // Sets the file one day and one minute in the past, so it is just over the one-day limit.
        long old = System.currentTimeMillis() - DAY - 60000;
        assertTrue(file.setLastModified(old));
        assertShipped(ScreenTest.open(host).get());
        // Two in total: one from the first open and one from this open, which rejects the stale
        // file.
        assertEquals(2, broadcasts("PLAYLIST_NOT_LOADED"));
        assertEquals(0, broadcasts("PLAYLIST_LOADED"));
        // Re-expanding the feed rewrites the file, which gives it a newer modification time.
        assertTrue(file.lastModified() > old);
    }

    @Test
    public void refreshShowsProgressUntilExpanded() {
        Audio42989 activity = ScreenTest.open(host).get();
        MenuItem refresh = refreshItem(activity);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // The action view is set while the refresh runs and is cleared once expansion ends; the
        // second expansion comes from the refresh.
        assertNotNull(refresh.getActionView());
        host.settle();
        assertNull(refresh.getActionView());
        assertEquals(2, broadcasts("PLAYLIST_EXPANDED"));
        assertShipped(activity);
    }

    @Test
    public void refreshWithoutStationEndsInError() throws Exception {
        Audio42989 activity = ScreenTest.open(host).get();
        MenuItem refresh = refreshItem(activity);
        // With the station down the refresh cannot expand the feed; the finally block restarts the
        // station even if the click throws.
        AppHost.stopStation();
        try {
            shadowOf(activity).clickMenuItem(R.id.refresh);
            host.settle();
        } finally {
            AppHost.startStation();
        }
        assertEquals(PlaylistStatus.ERROR_EXPANDING, Audio42989_PlaylistManager.getStatus(activity));
        assertEquals(1, broadcasts("ERROR"));
        assertNull(refresh.getActionView());
        // After the error the list still shows the items loaded before the refresh.
        assertShipped(activity);
    }

    @Test
    public void stopSavesAndRestartReloads() {
        ActivityController<Audio42989> controller = ScreenTest.open(host);
        // Deleting after the open means the file exists afterwards only if stopping saved it.
        file.delete();
        controller.pause().stop();
        host.settle();
        assertTrue(file.exists());
        controller.restart().resume();
        host.settle();
        assertEquals(1, broadcasts("PLAYLIST_LOADED"));
        assertShipped(controller.get());
    }

    @Test
    public void saveThenLoadKeepsIndexAndModes() {
        Playlist playlist = new PlaylistBuilder(host.app).setId("x").loadTracks(host.app)
                .setLoadMode(PlaylistLoadMode.MANUAL).setShuffleMode(ShuffleMode.SHUFFLE)
                .setRepeatMode(RepeatMode.ONE_TRACK).build();
        playlist.setCurrentIndex(2);
        Audio42989_PlaylistManager.setPlaylist(playlist);
        manager("SAVE");
        // Clears the in-memory playlist so LOAD has to rebuild it from the file alone.
        Audio42989_PlaylistManager.setPlaylist(null);
        // No maximum age accepts a file of any age.
        assertTrue(file.setLastModified(System.currentTimeMillis() - 3 * DAY));
        manager("LOAD");
        Playlist loaded = Audio42989_PlaylistManager.getPlaylist();
        assertEquals(PlaylistStatus.LOADED, Audio42989_PlaylistManager.getStatus(host.app));
        assertEquals(2, loaded.getCurrentIndex());
        assertEquals(ShuffleMode.SHUFFLE, loaded.getShuffleMode());
        assertEquals(RepeatMode.ONE_TRACK, loaded.getRepeatMode());
        assertEquals(PlaylistLoadMode.MANUAL, loaded.getLoadMode());
        assertTrue(loaded.isSameSource(playlist));
    }
}
