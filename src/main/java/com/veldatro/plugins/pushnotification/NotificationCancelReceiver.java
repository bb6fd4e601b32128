/*
 * Receives the broadcast sent when a notification is dismissed, and only logs the string in its
 * "message" extra.
 */
package com.veldatro.plugins.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationCancelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        RGPushNotification.showLog("Notification Dismissed: " + intent.getStringExtra("message"));
    }
}
