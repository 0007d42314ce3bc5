/*
 * Scrolls the given view to the vertical offset saved in trackInfoScrollY, with horizontal offset
 * 0.
 */
package com.evvora.ethionews;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final ScrollView scrollView;
    final Audio42989 audioActivity;

    ScrollRunnable(Audio42989 activity, ScrollView view) {
        this.audioActivity = activity;
        this.scrollView = view;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.audioActivity.trackInfoScrollY);
    }
}
