/*
 * When the dialog is cancelled, cancels any running task with interruption, forgets the pending
 * track-info item and the task, and removes dialog 3; with no task it does nothing.
 */
package com.evvora.ethionews;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio42989 audioActivity;

    CancelTaskListener(Audio42989 activity) {
        this.audioActivity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.audioActivity.currentTask != null) {
            this.audioActivity.currentTask.cancel(true);
            this.audioActivity.pendingTrackInfoItem = null;
            this.audioActivity.currentTask = null;
            this.audioActivity.removeDialog(3);
        }
    }
}
