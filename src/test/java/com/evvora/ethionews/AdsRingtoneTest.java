/*
 * Robolectric tests of the ad fallback controller and of SetRingtoneService, run through an
 * AppHost. Each ringtone test builds an intent carrying an ASSET AudioItem, the asset folder and
 * the notification type. It runs the service with AppHost.start and settle, then reads the action
 * of the last broadcast. On success the default notification sound must be a media store URI whose
 * bytes equal the asset's. On failure no default may be set.
 */
package com.evvora.ethionews;

import static android.media.RingtoneManager.TYPE_NOTIFICATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.FakeMediaProvider;

import java.io.InputStream;
import java.util.List;

/** Ad fallback (switched off) and setting a track as the notification sound. */
@RunWith(RobolectricTestRunner.class)
public class AdsRingtoneTest {
    /**
     * Prefix of every extra key and broadcast action the tests exchange with SetRingtoneService.
     */
    private static final String SVC = "com.evvora.ethionews.SetRingtoneService.";
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        // Robolectric's own media store, which it does not register by itself.
        Robolectric.buildContentProvider(FakeMediaProvider.class).create("media");
    }

    @Test
    public void fallbackFindsNoNetworkAndAttachesNothing() {
        FrameLayout container = new FrameLayout(host.app);
        AdFallbackController ads = new AdFallbackController();
        for (int i = 0; i < 9; i++) // past the last fallback index
            ads.getNextFallbackNetwork(container);
        ads.resetFallbackIndex();
        ads.getNextFallbackNetwork(container);
        // A null container must be accepted too, without throwing.
        ads.getNextFallbackNetwork(null);
        assertEquals(0, container.getChildCount());
    }

    /**
     * Returns only the newest broadcast's action, so earlier broadcasts sent during setup don't
     * decide the result; at least one broadcast must have been sent.
     */
    private String setNotification(String file) {
        Intent intent = new Intent(host.app, SetRingtoneService.class)
                .putExtra(SVC + "AUDIO_ITEM", new AudioItem("News", file, null, null, null, null, TrackType.ASSET))
                .putExtra(SVC + "AUDIO_FOLDER", "Audio42989").putExtra(SVC + "RINGTONE_TYPE", TYPE_NOTIFICATION);
        host.start(intent);
        host.settle();
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void assetBecomesNotificationSound() throws Exception {
        assertEquals(SVC + "RINGTONE_SET", setNotification("morning_news.mp3"));
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(host.app, TYPE_NOTIFICATION);
        // The expected URI assumes the service's file is the first external audio row in the fake
        // media store.
        assertEquals("content://media/external/audio/media/1", uri.toString());
        try (InputStream in = host.app.getContentResolver().openInputStream(uri);
             InputStream asset = host.app.getAssets().open("Audio42989/morning_news.mp3")) {
            assertArrayEquals(asset.readAllBytes(), in.readAllBytes());
        }
    }

    @Test
    public void missingAssetBroadcastsError() {
        assertEquals(SVC + "ERROR", setNotification("gone.mp3"));
        // A failed run must not leave a default notification URI behind.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, TYPE_NOTIFICATION));
    }
}
