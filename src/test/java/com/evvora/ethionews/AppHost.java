package com.evvora.ethionews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import station.StationServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Does the system's part for the app under Robolectric, which records startService and
 * bindService but creates no services: it creates each service the app names, hands the bound
 * ones' binders to bindService, runs onStartCommand for every started intent, and idles the
 * loopers until nothing is left to do. The media player plays any source, 60 s long.
 */
final class AppHost {
    static final int TRACK_MS = 60000;

    private static HttpServer station;

    final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Service> services = new HashMap<String, Service>();
    private final Intent cacheBind;
    private Intent last;
    private int startId;

    AppHost() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        // Robolectric matches a bind by its whole intent: the cache service is bound with a plain
        // one, the audio service with several actions, so it is the default.
        cacheBind = new Intent(app, AudioCacheService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheBind, cacheBind.getComponent(),
                service(AudioCacheService.class).onBind(cacheBind));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service(AudioService.class).onBind(null));
    }

    /** Starts the station stand-in that the shipped playlist's URLs name, once per run. */
    static void startStation() throws IOException {
        if (station == null)
            station = StationServer.start(new File("stubs/station"), StationServer.PORT);
    }

    static void stopStation() {
        if (station != null)
            station.stop(0);
        station = null;
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        Service service = services.get(type.getName());
        if (service == null) {
            service = Robolectric.buildService(type).create().get();
            services.put(type.getName(), service);
        }
        return (T)service;
    }

    void start(Intent intent) {
        try {
            service((Class<? extends Service>)Class.forName(intent.getComponent().getClassName()))
                    .onStartCommand(intent, 0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs until two rounds in a row find no started intent and no main looper work.
     */
    void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int quiet = 0; quiet < 2; ) {
            boolean idle = main.isIdle();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive())
                    shadowOf(looper).idle();
            }
            main.idle();
            Intent intent = shadowOf(app).getNextStartedService();
            // Robolectric records each bindService intent as started too: those are skipped.
            if (intent != null && intent != last && !intent.filterEquals(cacheBind)
                    && !"com.evvora.ethionews.audio.action.START".equals(intent.getAction()))
                start(intent);
            last = intent;
            quiet = intent == null && idle ? quiet + 1 : 0;
        }
    }
}
