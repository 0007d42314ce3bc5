/*
 * Robolectric tests of the playlist screen's shuffle and repeat controls, its share actions and
 * the remaining options items, each against a fresh AppHost and the local station. restart tears
 * down the current activity and opens a new one on the same host, so services and shared
 * preferences carry over and only what was saved outside the activity survives. The helpers click
 * views, menu items or list rows and settle after each one, so service work and broadcasts finish
 * before the assertions. assertModes checks the service's playlist, the saved preference values
 * and the indicator icons together.
 */
package com.evvora.ethionews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.ShareActionProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Shuffle and repeat from the indicators and the options submenus, the share paths, and the
 * remaining options items.
 */
@RunWith(RobolectricTestRunner.class)
public class ModesShareMenuTest {
    /**
     * Share text expected for the episode row at position 3: the prefix, the title and its URL on
     * the station.
     */
    private static final String EP1 = "Listening to Episode 1 http://localhost:18089/episodes/episode1.mp3";
    private AppHost host;
    private ActivityController<Audio42989> controller;
    private Audio42989 activity;

    @Before
    public void setUp() throws Exception {
        AppHost.startStation();
        host = new AppHost();
        restart();
    }

    private void restart() {
        // The old activity goes through pause, stop and destroy, so its teardown runs before the
        // next screen opens on the same host.
        if (controller != null)
            controller.pause().stop().destroy();
        controller = ScreenTest.open(host);
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        host.settle();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        host.settle();
    }

    private void play(int row) {
        shadowOf(activity.getListView()).performItemClick(row);
        host.settle();
    }

    /**
     * Reads from the activity's own preferences file; null means the key was never saved.
     */
    private String pref(String key) {
        return host.app.getSharedPreferences("com.evvora.ethionews.AudioActivity", Context.MODE_PRIVATE)
                .getString(key, null);
    }

    /** Both modes' icons, saved values and the service's playlist (the activity's own). */
    private void assertModes(ShuffleMode shuffle, int shuffleIcon, RepeatMode repeat, int repeatIcon) {
        Playlist served = host.service(AudioService.class).getPlaylist();
        assertEquals(shuffle, served.getShuffleMode());
        assertEquals(shuffle.name(), pref("PLAYLIST_MODE"));
        assertEquals(shuffleIcon, ScreenTest.iconOf(activity, R.id.indicator_shuffle));
        assertEquals(repeat, served.getRepeatMode());
        assertEquals(repeat.name(), pref("REPEAT_MODE"));
        assertEquals(repeatIcon, ScreenTest.iconOf(activity, R.id.indicator_repeat));
    }

    /** Builds the options menu as the action bar does and returns it prepared. */
    private MenuBuilder optionsMenu() {
        // Runs both callbacks in the order the action bar uses, so the assertions see the menu as
        // it is after preparation.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    private void assertChecked(MenuBuilder menu, int... ids) {
        for (int id : ids)
            assertTrue(menu.findItem(id).isChecked());
    }

    /**
     * Consumes the next started activity, so each call checks exactly one share; that activity
     * must be an ACTION_SEND intent.
     */
    private String sent() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        return intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The text a fresh options menu hands its share provider (held by ABS's chooser model). */
    private String provided() throws Exception {
        // Building a new menu makes the screen hand its intent to the share provider, and ABS
        // keeps that intent in the chooser model for share_history.xml. The test reads it back
        // from there through reflection.
        assertTrue(optionsMenu().findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);
        Object model = ReflectionHelpers.callStaticMethod(
                Class.forName("com.actionbarsherlock.widget.ActivityChooserModel"), "get",
                ClassParameter.from(Context.class, activity), ClassParameter.from(String.class, "share_history.xml"));
        return ReflectionHelpers.<Intent>callInstanceMethod(model, "getIntent").getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void indicatorsCycleModesAndKeepThem() throws Exception {
        // Copies the playlist through JSON, so later shuffles cannot change the order kept for
        // comparison.
        Playlist before = Playlist.fromJson(activity.playlist.toJson());
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
        // A shuffle that kept the order (1 in 120) is drawn again.
        for (int i = 0; i < 5 && activity.playlist.hasSameOrder(before); i++) {
            // Two clicks turn shuffle off and back on, which draws a new order.
            click(R.id.indicator_shuffle_box);
            click(R.id.indicator_shuffle_box);
        }
        assertFalse(activity.playlist.hasSameOrder(before));
        int[] icons = {R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all,
                R.drawable.ic_indicator_repeat_off};
        int[] texts = {R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off};
        // Repeat starts at OFF and each click moves to the next RepeatMode value, so click i lands
        // on values()[(i + 1) % 3]; the icons and toasts are listed in that order, starting with
        // ONE_TRACK.
        for (int i = 0; i < 3; i++) {
            click(R.id.indicator_repeat_box);
            assertEquals(RepeatMode.values()[(i + 1) % 3], activity.playlist.getRepeatMode());
            assertEquals(activity.getString(texts[i]), ShadowToast.getTextOfLatestToast());
            assertEquals(icons[i], ScreenTest.iconOf(activity, R.id.indicator_repeat));
        }
        // A fourth click leaves repeat on ONE_TRACK, which restart must bring back together with
        // shuffle on.
        click(R.id.indicator_repeat_box);
        restart();
        assertModes(ShuffleMode.SHUFFLE, R.drawable.ic_indicator_shuffle_on,
                RepeatMode.ONE_TRACK, R.drawable.ic_indicator_repeat_one);
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is off.", ShadowToast.getTextOfLatestToast());
        assertModes(ShuffleMode.SEQUENTIAL, R.drawable.ic_indicator_shuffle_off,
                RepeatMode.ONE_TRACK, R.drawable.ic_indicator_repeat_one);
    }

    @Test
    public void submenusSetAndCheckModes() {
        // Before any choice, both submenus show their off item checked.
        assertChecked(optionsMenu(), R.id.shuffle_mode_off, R.id.repeat_mode_off);
        menu(R.id.shuffle_mode_on);
        menu(R.id.repeat_mode_all);
        assertModes(ShuffleMode.SHUFFLE, R.drawable.ic_indicator_shuffle_on,
                RepeatMode.ALL_TRACKS, R.drawable.ic_indicator_repeat_all);
        restart();
        // After a restart the submenus must show the modes saved before it.
        assertChecked(optionsMenu(), R.id.shuffle_mode_on, R.id.repeat_mode_all);
        menu(R.id.shuffle_mode_off);
        menu(R.id.repeat_mode_single);
        assertModes(ShuffleMode.SEQUENTIAL, R.drawable.ic_indicator_shuffle_off,
                RepeatMode.ONE_TRACK, R.drawable.ic_indicator_repeat_one);
        assertChecked(optionsMenu(), R.id.shuffle_mode_off, R.id.repeat_mode_single);
        menu(R.id.repeat_mode_off);
        assertModes(ShuffleMode.SEQUENTIAL, R.drawable.ic_indicator_shuffle_off,
                RepeatMode.OFF, R.drawable.ic_indicator_repeat_off);
    }

    @Test
    public void contextShareDescribesRow() {
        RoboMenu menu = new RoboMenu(activity);
        // The item id picks the row to share: id 0 gives the first row's text and id 3 gives the
        // episode's.
        activity.onContextItemSelected(menu.add(4, 0, 0, "Share"));
        assertEquals("Listening to Morning News", sent());
        activity.onContextItemSelected(menu.add(4, 3, 0, "Share"));
        assertEquals(EP1, sent());
    }

    @Test
    public void actionBarShareSendsWhatPlays() throws Exception {
        play(0);
        // The share provider's text follows the track that is playing, so it is checked after each
        // play, both before and through the share item.
        assertEquals("Listening to Morning News", provided());
        menu(R.id.share);
        assertEquals("Listening to Morning News", sent());
        play(3);
        assertEquals(EP1, provided());
        menu(R.id.share);
        assertEquals(EP1, sent());
    }

    @Test
    public void stopGotoAndAbout() {
        play(3);
        AudioService service = host.service(AudioService.class);
        assertTrue(service.isPlaying());
        // Moving the selection to the top first means goto_current_track has to bring it back to
        // row 3.
        activity.getListView().setSelection(0);
        menu(R.id.goto_current_track);
        assertEquals(3, activity.getListView().getSelectedItemPosition());
        menu(R.id.stop);
        assertTrue(service.isStopped());
        menu(R.id.goto_current_track);
        // Once playback is stopped there is no current track, so goto shows a toast instead of
        // moving the list.
        assertEquals("No track is playing", ShadowToast.getTextOfLatestToast());
        menu(R.id.about);
        AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Ethio News", shadowOf(dialog).getTitle().toString());
        assertEquals("Ethio News, version 1.0", shadowOf(dialog).getMessage().toString());
    }
}
