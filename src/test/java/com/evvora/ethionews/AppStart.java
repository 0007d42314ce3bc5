/*
 * Starts the local station, opens the playlist screen through ScreenTest.open on a fresh AppHost
 * and prints the action bar title, each row's title, the current track line and whether play or
 * pause is visible. It then draws the window's decor view into an ARGB bitmap and saves it as a
 * PNG.
 */
package com.evvora.ethionews;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): runs the app in its host, Robolectric, with the station
 * stand-in, prints what the playlist screen shows and writes target/screen.png. Its name keeps it
 * out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHost.startStation();
        Audio42989 activity = ScreenTest.open(new AppHost()).get();
        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        ListAdapter rows = activity.getListAdapter();
        for (int i = 0; i < rows.getCount(); i++)
            System.out.println("Row " + i + ": " + ((AudioItem)rows.getItem(i)).getTitle());
        System.out.println("Track: " + text(activity, R.id.track_title) + "  " + text(activity, R.id.time_current)
                + " / " + text(activity, R.id.time_total));
        // Only one of play and pause is visible at a time, so checking play alone tells which
        // button is shown.
        System.out.println("Shows: " + (activity.findViewById(R.id.play).getVisibility() == View.VISIBLE ? "play" : "pause"));
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view, and NATIVE graphics mode is what
        // lets draw put real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The target folder must already exist, because FileOutputStream does not create parent
        // folders.
        FileOutputStream out = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Window: target/screen.png");
    }

    /**
     * Casts without a check, so each id passed must belong to a TextView.
     */
    private static String text(Audio42989 activity, int id) {
        return ((TextView)activity.findViewById(id)).getText().toString();
    }
}
