/*
 * Receives audio cache broadcasts and returns from onReceive without acting on any of them.
 */
package com.evvora.ethionews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio42989 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }

}
