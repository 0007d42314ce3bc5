package com.evvora.ethionews;

import android.view.View;

/**
 * Looks up views by id.
 */
public final class ViewFinder {

    /**
     * The view with the given id under view (or view itself), or null for a null view or no match.
     */
    public static View find(View view, int id) {
        return view == null ? null : view.findViewById(id);
    }
}
