package com.calvodor.android.lps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the same LPS event intents as RKPushNotifyService when they come as broadcasts.
 */
public class RKPushBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LPS.dispatch(intent);
    }
}
