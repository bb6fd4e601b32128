/*
 * Receives the broadcast fired when a notification is tapped, and hands the context and intent
 * unchanged to NotificationOpenedManagerNew.onOpen.
 */
package com.veldatro.plugins.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldatro.plugins.pushnotificationnew.NotificationOpenedManagerNew;

public class NotificationOpenedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationOpenedManagerNew.onOpen(context, intent);
    }
}
