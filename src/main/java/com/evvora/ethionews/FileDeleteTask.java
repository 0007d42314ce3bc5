package com.evvora.ethionews;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the files at the given paths off the main thread, then runs the action on the main
 * thread if every one of them was deleted.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    private final Runnable onDeleted;

    FileDeleteTask(Runnable onDeleted) {
        this.onDeleted = onDeleted;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean deleted = true;
        for (String path : paths)
            deleted &= new File(path).delete();
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        if (deleted)
            onDeleted.run();
    }
}
