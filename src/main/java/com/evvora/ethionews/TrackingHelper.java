package com.evvora.ethionews;

import android.app.Activity;

/**
 * Lifecycle hooks of a screen. The usage analytics that onStart, pause, stop, restart and
 * onBackPressed report to are an outside service that is not rebuilt here: those calls are
 * stand-ins that do nothing. onCreate, onResume, onPause and onDestroy hand the screen to the ad
 * networks' controller.
 */
public final class TrackingHelper {
    private TrackingHelper() {
    }

    public static void onCreate(Activity activity) {
        AdFallbackController.init();
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
        AdFallbackController.resumeNetworks(activity);
    }

    public static void onPause(Activity activity) {
        AdFallbackController.pauseNetworks(activity);
    }

    public static void pause() {
    }

    public static void stop() {
    }

    public static void restart() {
    }

    public static void onBackPressed(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        AdFallbackController.destroyNetworks(activity);
    }
}
