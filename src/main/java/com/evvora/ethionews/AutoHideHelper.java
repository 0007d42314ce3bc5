package com.evvora.ethionews;

import android.os.Handler;

/**
 * Runs a task every delay milliseconds while running is set; the screen uses it to blink the
 * current time while paused.
 */
final class AutoHideHelper {
    final Handler handler = new Handler();
    final Runnable runnable;
    boolean running;
    final long delay = 500;

    AutoHideHelper(final Runnable task) {
        runnable = new Runnable() {
            @Override
            public void run() {
                task.run();
                if (running)
                    handler.postDelayed(this, delay);
            }
        };
    }
}
