/*
 * Runs when a scheduled alarm broadcast arrives, and shows the notification parsed from its
 * "message" extra as a local one.
 */
package com.veldatro.plugins.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RGLocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        RGPushNotification.showNotification(context, intent.getStringExtra("message"), true);
    }
}
