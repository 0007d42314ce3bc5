package com.evvora.ethionews;

import android.content.Context;
import android.content.Intent;

/**
 * ActionBarSherlock's share provider under the short names the screen calls: a(String) sets the
 * share history file, a(Intent) the share intent.
 */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {
    public ShareActionProvider(Context context) {
        super(context);
    }

    public void a(String shareHistoryFileName) {
        setShareHistoryFileName(shareHistoryFileName);
    }

    public void a(Intent shareIntent) {
        setShareIntent(shareIntent);
    }
}
