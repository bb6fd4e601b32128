/*
 * Posts, deduplicates and clears the plug-in's tray notification, and reads its manifest meta-data
 * and shared preferences. showNotification(String) parses a message into a payload, marks it local
 * or remote, and has RGNotificationBuilderNew build it on a channel. It then posts the result
 * under the one ID 1001, so each new post replaces the last. isNotificationAlreadyExist compares a
 * message with the payload stored by savePushPayloadInPref and with the tray, so it can only find
 * a match after a payload has been saved. isAppInBackground reports whether the package's main
 * process is in the foreground.
 */
package com.veldatro.plugins.pushnotification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.veldatro.plugins.pushnotificationnew.RGNotificationBuilderNew;
import com.veldatro.plugins.pushnotificationnew.RGPushNotificationPayload;
import com.veldatro.plugins.utilities.DeviceUtility;

import java.util.List;

public class RGPushNotification implements KeyConstants {
    private static final String TAG = "RGPushNotification";
    private static final String NOTIFICATION_CHANNEL_ID = "rg_push_notification_channel";
    /**
     * Every notification posted here uses this ID, so a new post replaces the one already shown,
     * and the duplicate check looks the notification up by this ID.
     */
    private static final int NOTIFICATION_ID = 1001;

    public static void showLog(String msg) {
        Log.d(TAG, msg);
    }

    public static void showErrorLog(String msg) {
        // The concatenation turns a null msg into the text "null" before it reaches Log.
        Log.e(TAG, "" + msg);
    }

    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses returns null when no process is listed, and the app then counts
        // as being in the background.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null)
            return true;

        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named after the package is checked. Any importance other than
            // IMPORTANCE_FOREGROUND, for example IMPORTANCE_CACHED, counts as background.
            if (context.getPackageName().equals(process.processName))
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
        // A package whose process is not listed also counts as being in the background.
        return true;
    }

    /**
     * The plug-in keeps one notification in the tray, and the payload it was built from in the preferences.
     */
    public static boolean isNotificationAlreadyExist(Context context, String message) {
        // A null saved payload means nothing has been stored yet, so there can be no duplicate.
        String savedPayload = getPreferences(context).getString(PREF_PUSH_PAYLOAD, null);
        if (message == null || message.isEmpty() || savedPayload == null)
            return false;

        // For a match, the saved string must equal the parsed payload's toJsonString output, not
        // the raw message text. A message that fails to parse is never treated as a duplicate.
        RGPushNotificationPayload payload = RGPushNotificationPayload.parsePayload(message);
        if (payload == null || !savedPayload.equals(payload.toJsonString()))
            return false;

        // A matching saved payload is not enough on its own: the notification must still be in the
        // tray, so one that was dismissed or cleared can be shown again.
        for (StatusBarNotification notification : getNotificationManager(context).getActiveNotifications()) {
            if (notification.getId() == NOTIFICATION_ID)
                return true;
        }
        return false;
    }

    public static void showNotification(Context context, RGPushNotificationPayload payload, String channelId) {
        NotificationManager notificationManager = getNotificationManager(context);
        // A null or empty channelId selects the plug-in's own channel, which is created on Android
        // 8.0 and later, where channels are required. A channel passed in by the caller is used as
        // it is.
        if (channelId == null || channelId.isEmpty()) {
            channelId = NOTIFICATION_CHANNEL_ID;
            // createNotificationChannel with an existing ID updates that channel instead of adding
            // a second one, so the call can run on every post.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        DeviceUtility.getApplicationName(context), NotificationManager.IMPORTANCE_HIGH));
        }

        // The payload's isLocalNotification flag decides which builder makes the notification.
        Notification notification = payload.isLocalNotification
                ? RGNotificationBuilderNew.getLocalNotification(context, payload, channelId)
                : RGNotificationBuilderNew.getRemoteNotification(context, payload, channelId);
        // When the builder returns null, nothing is posted and the tray stays as it was.
        if (notification == null) {
            showErrorLog("Notification is null, nothing shown");
            return;
        }
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public static void showNotification(Context context, String message, boolean isLocalNotification) {
        // A message that the payload parser rejects is logged with its raw text and dropped.
        RGPushNotificationPayload payload = RGPushNotificationPayload.parsePayload(message);
        if (payload == null) {
            showErrorLog("Unable to parse notification message: " + message);
            return;
        }
        // The flag is set on the parsed payload before it is built, so the caller decides local
        // versus remote, not the message JSON.
        payload.isLocalNotification = isLocalNotification;
        // The null channel makes the other overload fall back to the plug-in's default channel.
        showNotification(context, payload, null);
    }

    public static void clearNotifications(Context context) {
        // cancelAll removes every notification this app has posted, not only NOTIFICATION_ID.
        getNotificationManager(context).cancelAll();
    }

    public static void savePushPayloadInPref(Context context, String payload) {
        // apply writes to disk asynchronously, but a read through getPreferences in the same
        // process sees the new value immediately.
        getPreferences(context).edit().putString(PREF_PUSH_PAYLOAD, payload).apply();
    }

    public static String getPushNotificationURL(Context context) {
        // String.valueOf turns a missing key into the text "null" instead of a null reference. A
        // numeric meta-data value such as 7 becomes "7".
        return String.valueOf(getMetaData(context).get(META_PUSH_NOTIFICATION_URL));
    }

    public static String getGameId(Context context) {
        return String.valueOf(getMetaData(context).get(META_GAME_ID));
    }

    /**
     * Missing meta-data and an unknown package both give Bundle.EMPTY, so the two getters never
     * receive a null Bundle.
     */
    private static Bundle getMetaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null ? metaData : Bundle.EMPTY;
        } catch (PackageManager.NameNotFoundException e) {
            showErrorLog(e.getMessage());
            return Bundle.EMPTY;
        }
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
