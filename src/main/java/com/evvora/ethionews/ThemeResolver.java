package com.evvora.ethionews;

import android.content.Context;
import android.graphics.Color;

/**
 * Resolves a named screen theme to the colour of its action bar; unknown names get the classic
 * colour.
 */
public class ThemeResolver {
    public int resolve(Context context, String name) {
        return "dark".equals(name) ? Color.BLACK : Color.rgb(0x33, 0x33, 0x33);
    }
}
