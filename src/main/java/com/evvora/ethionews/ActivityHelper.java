package com.evvora.ethionews;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar and options menu helpers shared by the app's screens.
 */
public final class ActivityHelper {
    private ActivityHelper() {
    }

    /**
     * The theme the manifest gives the app.
     */
    public static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }

    public static void setupActionBar(ActionBar actionBar, boolean homeAsUp, int backgroundColor) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        actionBar.setBackgroundDrawable(new ColorDrawable(backgroundColor));
    }

    /**
     * Titles the action bar with the app's name.
     */
    public static void applyTheme(ActionBar actionBar, int themeId) {
        actionBar.setTitle(getAppName(actionBar.getThemedContext(), themeId));
    }

    public static void updateActionBar(ActionBar actionBar, int themeId) {
        if (actionBar != null)
            applyTheme(actionBar, themeId);
    }

    /**
     * The app's label, read under the given theme.
     */
    public static String getAppName(Context context, int themeId) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Handles the items of default_options_menu: About shows dialog 0.
     */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }
}
