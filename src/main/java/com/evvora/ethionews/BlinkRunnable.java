package com.evvora.ethionews;

final class BlinkRunnable implements Runnable {
    final Audio42989 audioActivity;

    BlinkRunnable(Audio42989 activity) {
        this.audioActivity = activity;
        return;
    }

    /**
     * Each run flips the current-time view between VISIBLE (0) and INVISIBLE (4), which keeps its
     * layout space. It does nothing while the view is null.
     */
    public final void run() {
        if (this.audioActivity.timeCurrent != null) {
            if (this.audioActivity.blinkVisible) {
                this.audioActivity.timeCurrent.setVisibility(0);
            } else {
                this.audioActivity.timeCurrent.setVisibility(4);
            }

            this.audioActivity.blinkVisible = !this.audioActivity.blinkVisible;
        }

        return;
    }
}
