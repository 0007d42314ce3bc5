/*
 * Opens the playlist screen through Robolectric's full lifecycle, then checks the rows, the mode
 * indicator icons, the restored modes and the action bar title. The open helper is also used by
 * PlaylistManagerTest to start each screen.
 */
package com.evvora.ethionews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The playlist screen opens through its real lifecycle and lists the shipped tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        AppHost.startStation();
        host = new AppHost();
    }

    /**
     * setup() runs create, start, resume and visible in order; returning the controller lets
     * callers drive pause, stop, restart or recreate later.
     */
    static ActivityController<Audio42989> open(AppHost host) {
        ActivityController<Audio42989> controller = Robolectric.buildActivity(Audio42989.class).setup();
        host.settle();
        return controller;
    }

    static int iconOf(Audio42989 activity, int id) {
        // Returns the resource id the indicator's drawable was built from.
        return shadowOf(((ImageView)activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsTracksAndSavedModes() {
        // The modes are written before the screen opens, so it reads them while starting; commit
        // writes them at once.
        host.app.getSharedPreferences("com.evvora.ethionews.AudioActivity", Context.MODE_PRIVATE).edit()
                .putString("PLAYLIST_MODE", "SHUFFLE").putString("REPEAT_MODE", "ALL_TRACKS").commit();
        Audio42989 activity = open(host).get();
        ListAdapter rows = activity.getListAdapter();
        assertEquals(5, rows.getCount());
        String[] titles = {"Morning News", "Evening News", "Ethio News Live", "Episode 1", "Episode 2"};
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], ((AudioItem)rows.getItem(i)).getTitle());
        assertEquals(R.drawable.ic_indicator_shuffle_on, iconOf(activity, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, iconOf(activity, R.id.indicator_repeat));
        assertEquals(ShuffleMode.SHUFFLE, activity.playlist.getShuffleMode());
        assertEquals("Ethio News", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void rotationKeepsStatusText() {
        ActivityController<Audio42989> controller = open(host);
        controller.get().setTrackTitle("Paused here");
        // Destroys and rebuilds the activity, so the title text must come back through its saved
        // state.
        controller.recreate();
        host.settle();
        assertEquals("Paused here", ((TextView)controller.get().findViewById(R.id.track_title)).getText().toString());
    }
}
