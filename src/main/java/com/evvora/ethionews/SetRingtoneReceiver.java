/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts, which the activity registers
 * it for, and returns from onReceive without acting on either.
 */
package com.evvora.ethionews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {

    final Audio42989 activity;

    public SetRingtoneReceiver(Audio42989 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Neither result needs handling here.
    }

}
