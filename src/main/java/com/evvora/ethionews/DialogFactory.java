/*
 * Builds the About dialog for an activity. The title comes from an app name chosen by the
 * activity's theme, the message from the package's version name, and its one OK button only
 * dismisses it.
 */
package com.evvora.ethionews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

/**
 * Builds the app-wide About dialog (dialog 0): the app's name and version.
 */
public final class DialogFactory {
    private DialogFactory() {
    }

    public static Dialog create(Activity activity) {
        String version;
        // If the package lookup fails, the version is left blank and the dialog is still built.
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        // This name is both the title and the first argument of about_message, whose second
        // argument is the version.
        String name = ActivityHelper.getAppName(activity, ActivityHelper.getThemeId(activity));
        return new AlertDialog.Builder(activity)
                .setTitle(name)
                .setMessage(activity.getString(R.string.about_message, name, version))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
