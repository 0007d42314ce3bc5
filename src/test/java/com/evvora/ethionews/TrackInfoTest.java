package com.evvora.ethionews;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * "Track info" from a row's context menu: progress dialog 3, then info dialog 2 filled from the
 * asset's or URL's tags or the live stream's status page.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    private static final String NL = System.lineSeparator();
    private AppHost host;
    private ActivityController<Audio42989> controller;
    private Audio42989 activity;

    @Before
    public void setUp() throws Exception {
        AppHost.startStation();
        host = new AppHost();
        controller = ScreenTest.open(host);
        activity = controller.get();
    }

    /** Chooses "Track info" on a row; returns the dialog shown before the lookup's result. */
    private Dialog trackInfo(int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(6);
        activity.onContextItemSelected(item);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(3, (int)shadowOf(activity).getLastShownDialogId());
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        return progress;
    }

    /**
     * Chooses "Track info", settles and returns the info dialog. (Robolectric's removeDialog does
     * not dismiss, so the progress dialog's closing can't be seen here.)
     */
    private Dialog infoDialog(int row) {
        trackInfo(row);
        host.settle();
        assertEquals(2, (int)shadowOf(activity).getLastShownDialogId());
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof AlertDialog && info.isShowing());
        return info;
    }

    /** The field's text, or null when it is hidden with its heading and line. */
    private static String field(Dialog d, int text, int heading, int line) {
        int v = d.findViewById(text).getVisibility();
        assertEquals(v, d.findViewById(heading).getVisibility());
        assertEquals(v, d.findViewById(line).getVisibility());
        return v == View.VISIBLE ? ((TextView)d.findViewById(text)).getText().toString() : null;
    }

    /** Checks title, artist, album, year, stream status and description. */
    private static void assertInfo(Dialog d, String... expected) {
        assertArrayEquals(expected, new String[] {((TextView)d.findViewById(R.id.title_text)).getText().toString(),
                field(d, R.id.artist_text, R.id.artist_heading, R.id.artist_line),
                field(d, R.id.album_text, R.id.album_heading, R.id.album_line),
                field(d, R.id.year_text, R.id.year_heading, R.id.year_line),
                field(d, R.id.shoutcast_text, R.id.shoutcast_heading, R.id.shoutcast_line),
                field(d, R.id.description_text, R.id.description_heading, R.id.description_line)});
    }

    @Test
    public void assetShowsItsTags() {
        // Every asset descriptor reads as the one source the tags are set on.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        DataSource asset = DataSource.toDataSource("asset");
        ShadowMediaMetadataRetriever.addMetadata(asset, METADATA_KEY_ARTIST, "Ethio News");
        ShadowMediaMetadataRetriever.addMetadata(asset, METADATA_KEY_ALBUM, "Daily Bulletins");
        ShadowMediaMetadataRetriever.addMetadata(asset, METADATA_KEY_YEAR, "2024");
        assertInfo(infoDialog(0), "Morning News", "Ethio News", "Daily Bulletins", "2024",
                null, "The morning news bulletin.");
    }

    @Test
    public void assetLookupRestoredBeforeFeedPlaylistRunsOnceItLoads() {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), METADATA_KEY_ARTIST, "Ethio News");
        // The lookup is still running when the device rotates.
        ShadowPausedAsyncTask.overrideExecutor(r -> { });
        trackInfo(0);
        activity = controller.recreate().get();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The framework's restore of the managed progress dialog, which Robolectric leaves out;
        // the saved playlist is not loaded yet.
        activity.showDialog(3);
        host.settle();
        assertEquals(2, (int)shadowOf(activity).getLastShownDialogId());
        assertInfo(ShadowDialog.getLatestDialog(), "Morning News", "Ethio News", null, null, null,
                "The morning news bulletin.");
    }

    @Test
    public void urlTrackFallsBackToAlbumArtistAndHidesMissingYear() {
        DataSource url = DataSource.toDataSource("http://localhost:18089/episodes/episode1.mp3",
                Collections.<String, String>emptyMap());
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_ALBUMARTIST, "Ethio News");
        ShadowMediaMetadataRetriever.addMetadata(url, METADATA_KEY_ALBUM, "Daily Bulletins");
        assertInfo(infoDialog(3), "Episode 1", "Ethio News", "Daily Bulletins", null, null,
                "The first news episode.");
    }

    @Test
    public void liveStreamShowsStatusPage() {
        assertInfo(infoDialog(2), "Ethio News Live" + NL + NL + "Evening News, Part 2", null, null,
                null, "Stream is online" + NL + "Current listeners: 12 (10 unique)" + NL + "Peak listeners: 40"
                        + NL + "Max listeners: 100" + NL + "Bitrate: 128 kbps",
                "The station's live broadcast.");
    }

    @Test
    public void cancellingProgressCancelsLookup() {
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Dialog progress = trackInfo(2);
        AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>)activity.currentTask;
        progress.cancel();
        host.settle();
        assertTrue(task.isCancelled());
        assertNull(activity.currentTask);
        // Even if the held lookup runs now, no info dialog follows.
        for (Runnable r : held)
            r.run();
        host.settle();
        assertEquals(3, (int)shadowOf(activity).getLastShownDialogId());
        assertFalse(progress.isShowing());
    }

    @Test
    public void missingAssetShowsTitleAlone() {
        activity.playlist.setItems(Collections.singletonList(
                new AudioItem("Lost", "missing.mp3", null, null, null, null, TrackType.ASSET)));
        assertInfo(infoDialog(0), "Lost", null, null, null, null, null);
    }
}
