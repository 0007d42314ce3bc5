/*
 * Clears the background and the scroll cache colour of the activity's android.R.id.list so the
 * window background shows through; a screen without that list is left as it is.
 */
package com.evvora.ethionews;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ListView;

/**
 * Lets the background image show through the screen's list.
 */
public final class UiHelper {
    private UiHelper() {
    }

    public static void apply(Activity activity) {
        ListView list = (ListView)activity.findViewById(android.R.id.list);
        if (list != null) {
            list.setBackgroundColor(Color.TRANSPARENT);
            list.setCacheColorHint(Color.TRANSPARENT);
        }
    }
}
