package com.evvora.ethionews;

/**
 * A background task that its owner can cancel; AsyncTask's own cancel(boolean) satisfies it.
 */
public interface CancellableTask {
    /**
     * Cancels the task, interrupting its thread when mayInterruptIfRunning is set. Returns false
     * when it could not be cancelled, typically because it already finished.
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
