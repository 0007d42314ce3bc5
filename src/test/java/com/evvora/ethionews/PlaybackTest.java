/*
 * Robolectric tests that open the playlist screen on a fresh AppHost with the station running,
 * then drive playback through row taps, buttons, the seek bar and a menu item, settling after each
 * step. assertPlaying compares the service's state and current item with the title shown, and
 * checks that exactly one of play and pause is visible. AppHost's media player makes every track
 * 60 s long, and the time texts and the repeat test depend on that length.
 */
package com.evvora.ethionews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Playback through the screen's rows and buttons, and the screen following the service.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private AppHost host;
    private Audio42989 activity;
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        AppHost.startStation();
        host = new AppHost();
        activity = ScreenTest.open(host).get();
        service = host.service(AudioService.class);
    }

    private void tapRow(int row) {
        shadowOf(activity.getListView()).performItemClick(row);
        host.settle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        host.settle();
    }

    private String text(int id) {
        return ((TextView)activity.findViewById(id)).getText().toString();
    }

    private void assertPlaying(String title, boolean playing) {
        assertEquals(playing ? PlaybackState.Playing : PlaybackState.Paused, service.getState());
        assertEquals(title, service.getCurrentItem().getTitle());
        assertEquals(title, text(R.id.track_title));
        assertEquals(playing ? View.VISIBLE : View.GONE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(playing ? View.GONE : View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void tapRowPlaysTrack() {
        tapRow(1);
        assertPlaying("Evening News", true);
        // AppHost gives every track 60000 ms, which the screen shows as minutes and seconds.
        assertEquals("1:00", text(R.id.time_total));
        assertEquals(1, activity.playlist.getCurrentIndex());
    }

    @Test
    public void buttonsDriveTheService() {
        tapRow(0);
        click(R.id.pause);
        assertPlaying("Morning News", false);
        click(R.id.play);
        assertPlaying("Morning News", true);
        click(R.id.next);
        assertPlaying("Evening News", true);
        click(R.id.prev);
        // From the second row, two steps back pass the first row and wrap round to the last row,
        // Episode 2.
        click(R.id.prev);
        assertPlaying("Episode 2", true);
        shadowOf(activity).clickMenuItem(R.id.stop);
        host.settle();
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        // Stopping resets the shown position to zero.
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void seekBarMovesPosition() {
        tapRow(0);
        SeekBar bar = (SeekBar)activity.findViewById(R.id.seekbar);
        // Calls the listener directly with fromUser true, as a drag would; 30000 ms is half of the
        // 60 s track.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        host.settle();
        assertEquals(30000, service.getPosition());
        assertEquals("0:30", text(R.id.time_current));
    }

    @Test
    public void repeatModeDecidesWhatFollowsLastTrack() {
        // OFF stops after the last track, ONE_TRACK replays it, ALL_TRACKS wraps to the first.
        String[] following = {null, "Episode 2", "Morning News"};
        for (RepeatMode mode : RepeatMode.values()) {
            // Each round starts from the mode the previous round left and clicks the indicator
            // until the wanted mode is set.
            while (activity.getRepeatMode() != mode)
                click(R.id.indicator_repeat_box);
            tapRow(4);
            // Advancing the main looper one second past the track length lets the completion of
            // the last track fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppHost.TRACK_MS + 1000));
            host.settle();
            String expected = following[mode.ordinal()];
            assertEquals(expected == null ? PlaybackState.Stopped : PlaybackState.Playing, service.getState());
            if (expected != null)
                assertEquals(expected, service.getCurrentItem().getTitle());
        }
    }

    @Test
    public void pausedScreenBlinksAndFollowsServiceAfterReopen() {
        tapRow(0);
        click(R.id.pause);
        TextView time = (TextView)activity.findViewById(R.id.time_current);
        // 600 ms into the pause, the current time text is in its hidden phase.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.INVISIBLE, time.getVisibility());
        // A second screen opened on the same host must take its paused state from the service, not
        // start fresh.
        activity = ScreenTest.open(host).get();
        assertPlaying("Morning News", false);
    }
}
