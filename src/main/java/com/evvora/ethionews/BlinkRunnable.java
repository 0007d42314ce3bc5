package com.evvora.ethionews;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Audio42989 audioActivity;

    BlinkRunnable(Audio42989 activity) {
        this.audioActivity = activity;
    }

    /**
     * Each run flips the current-time view between VISIBLE and INVISIBLE, which keeps its layout
     * space. It does nothing while the view is null.
     */
    public final void run() {
        if (this.audioActivity.timeCurrent != null) {
            if (this.audioActivity.blinkVisible) {
                this.audioActivity.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                this.audioActivity.timeCurrent.setVisibility(View.INVISIBLE);
            }

            this.audioActivity.blinkVisible = !this.audioActivity.blinkVisible;
        }
    }
}
