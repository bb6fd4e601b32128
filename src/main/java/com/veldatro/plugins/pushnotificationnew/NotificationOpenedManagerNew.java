/*
 * Handles a tap on a notification. It reads the JSON payload from the intent's "message" extra,
 * then launches either a view intent for the payload's url or the app's own launch intent. For
 * non-local notifications it sends a GET acknowledgement. It then clears the app's notifications
 * and tells Unity a notification was opened. Launch errors are caught and logged, so the
 * acknowledgement, the clear and the Unity call still run after a failed launch.
 */
package com.veldatro.plugins.pushnotificationnew;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.veldatro.plugins.pushnotification.KeyConstants;
import com.veldatro.plugins.pushnotification.RGPushNotification;
import com.veldatro.plugins.pushnotification.RGUnityController;
import com.veldatro.plugins.utilities.DeviceUtility;
import com.veldatro.plugins.utilities.NetworkUtil;
import com.veldatro.plugins.utilities.Util;

public class NotificationOpenedManagerNew implements KeyConstants {

    /**
     * getLaunchIntentForPackage gives null when the package has no launcher activity; onOpen
     * checks for that before starting it.
     */
    private static Intent getIntentToLaunchGame(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    private static Intent getLaunchIntentForURL(String url) {
        Intent intent = null;
        if (url != null && !url.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Needed because the intent is started from the application context, which is not an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else
            Util.showLog("Url is Empty or null");

        return intent;
    }

    /**
     * Returns without any acknowledgement, clearing or Unity call when the extra is missing or
     * does not parse to a payload.
     */
    public static void onOpen(Context context, Intent intent) {
        String msg = intent.getStringExtra("message");
        if (msg == null)
            return;

        RGPushNotificationPayload payload = RGPushNotificationPayload.parsePayload(msg);

        if (payload == null)
            return;

        Intent intentToLaunch = null;
        try {
            if (payload.url != null && !payload.url.isEmpty())
                intentToLaunch = getLaunchIntentForURL(payload.url);
            else
                intentToLaunch = getIntentToLaunchGame(context);

            if (intentToLaunch != null)
                context.getApplicationContext().startActivity(intentToLaunch);
            else
                RGPushNotification.showLog("Intent to launch is null");

        } catch (Exception e) {
            RGPushNotification.showErrorLog(e.getMessage());
        }


        // Only remote notifications are acknowledged, using their pnid.
        if (!payload.isLocalNotification)
            sendAckToRelianceServer(context, payload.pnid);

        RGPushNotification.clearNotifications(context);

        sendPushOpenCallToUnity(context);
    }

    /**
     * Skips the call when DeviceUtility.isADMAvailable() is true or the id is negative. Otherwise
     * it appends the script name and query straight onto the base URL, so the base is expected to
     * end with a path separator. For example, pid 42 gives
     * "<base>enterNotifyPushAndroid1.0.php?imi=<androidId>&pid=42&flag=1&gid=<gameId>".
     */
    private static void sendAckToRelianceServer(Context context, int pid) {
        if (DeviceUtility.isADMAvailable()) {
            //Not Sending AcK on Alternate Flow
            return;
        }
        // Only negative ids stop the request; a pnid of 0, which is the default when the JSON has
        // no pnid, is still sent.
        if (pid < 0) {
            RGPushNotification.showLog("PID is less than 0, So not sending Ack to server");
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(RGPushNotification.getPushNotificationURL(context)).append("enterNotifyPushAndroid1.0.php")
                .append("?imi=").append(DeviceUtility.getAndroidId(context))
                .append("&pid=").append(pid)
                .append("&flag=").append("1")
                .append("&gid=").append(RGPushNotification.getGameId(context));
        NetworkUtil.sendGetRequestToURL(builder.toString(), context);
    }

    private static void sendPushOpenCallToUnity(Context context) {
        // Unity gets an empty string here, not the payload, so the Unity side learns only that
        // some notification was opened.
        RGUnityController.onRemoteNotificationOpened("");
        RGPushNotification.showLog("Notification Opened, Data send to Unity");
    }
}
