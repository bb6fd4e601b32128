/*
 * Builds Android notifications from a payload for remote and local pushes, and reschedules them
 * through AlarmManager. Both public builders call prepareNotification. It checks for the message
 * and the icon drawables, sets text, sound, priority, channel and colour, and picks a big-picture
 * style when imageUrl is set or a big-text style otherwise. The image is fetched on a worker
 * thread while the building thread polls a shared flag. Taps and dismissals are routed as
 * broadcasts that carry the payload JSON under "message". The static flag and bitmap are one slot
 * shared by every build in the process.
 */
package com.veldatro.plugins.pushnotificationnew;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.veldatro.plugins.pushnotification.KeyConstants;
import com.veldatro.plugins.pushnotification.NotificationCancelReceiver;
import com.veldatro.plugins.pushnotification.NotificationOpenedReceiver;
import com.veldatro.plugins.pushnotification.RGLocalNotificationReceiver;
import com.veldatro.plugins.pushnotification.RGPushNotification;
import com.veldatro.plugins.pushnotification.share.RGSocialShareActivity;
import com.veldatro.plugins.utilities.DeviceUtility;
import com.veldatro.plugins.utilities.NetworkUtil;
import com.veldatro.plugins.utilities.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class RGNotificationBuilderNew implements KeyConstants {
    /**
     * Set to false when a download starts and to true when the worker ends, whatever the outcome;
     * volatile so the poll loop in getLargeImage sees the worker's write.
     */
    private static volatile boolean isImageDownloaded;
    /**
     * Written by the download thread and read by getLargeImage once the flag is true;
     * getImageStyle resets it to null before each build.
     */
    private static Bitmap largeImage;

    private static NotificationCompat.BigTextStyle getBigTextStyle(Context context, String message) {
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        return style;
    }

    /**
     * getIdentifier returns 0 when no drawable has that name, which gives null here;
     * prepareNotification treats a null large icon as fatal.
     */
    private static Bitmap getBitmapFromImageName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id > 0 ? BitmapFactory.decodeResource(context.getApplicationContext().getResources(), id) : null;
    }

    /**
     * Request code 1001 with FLAG_UPDATE_CURRENT means every delete intent for the same receiver
     * class maps to one PendingIntent, so each new call replaces the extras held by earlier ones.
     */
    private static PendingIntent getDeleteIntent(Context context, RGPushNotificationPayload payload, Class clsToLaunch) {
        Intent intent = new Intent(context.getApplicationContext(), clsToLaunch);
        intent.putExtra("message", payload.toJsonString());
        return PendingIntent.getBroadcast(context.getApplicationContext(), 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A null or blank URL marks the download done at once so the wait loop does not spin.
     * Otherwise a worker thread fetches and decodes the image, and its finally block sets the flag
     * even when the fetch fails, leaving largeImage as it was.
     */
    public static void getImageFromURL(final String url) {
        try {
            if (url == null || url.trim().isEmpty()) {
                isImageDownloaded = true;
                return;
            }
            isImageDownloaded = false;
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try (InputStream stream = (new URL(url)).openStream()) {

                        // decodeStream returns null when the bytes are not a decodable image, so a
                        // successful fetch can still yield no bitmap.
                        largeImage = BitmapFactory.decodeStream(stream);

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        isImageDownloaded = true;
                    }
                }
            });
            t.start();


        } catch (Exception e) {
            // Setting the flag here ends the caller's wait loop if creating or starting the thread
            // threw.
            e.printStackTrace();
            isImageDownloaded = true;
        }
    }

    /**
     * Returns null when no bitmap was obtained; setStyle then receives null and the notification
     * has no expanded style.
     */
    private static NotificationCompat.Style getImageStyle(Context context, RGPushNotificationPayload payload, boolean skipDownload) {
        largeImage = null;
        largeImage = getLargeImage(context, payload, skipDownload);
        NotificationCompat.BigPictureStyle imageNotificationStyle = null;
        if (largeImage != null) {
            imageNotificationStyle = new NotificationCompat.BigPictureStyle();
            imageNotificationStyle.bigPicture(largeImage);
        }

        return imageNotificationStyle;

    }

    /**
     * With skipDownload set, it returns whatever largeImage holds, which is null right after
     * getImageStyle's reset. Otherwise it polls every 100 ms until the worker sets the flag, so
     * the calling thread blocks for as long as the download takes. An interrupt is only printed
     * and the loop keeps waiting.
     */
    private static Bitmap getLargeImage(Context context, RGPushNotificationPayload payload, boolean skipDownload) {
        if (skipDownload) {
            isImageDownloaded = true;
        } else {
            getImageFromURL(payload.imageUrl);
        }

        // Block until the download thread has finished
        while (!isImageDownloaded) {
            try {
                System.out.println("RG_GCM: Waiting for Download");
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        System.out.println("RG_GCM: Download Finish");

        return largeImage;
    }

    /**
     * Returns null when the payload is null or prepareNotification rejects it; otherwise it is
     * built exactly as a remote notification.
     */
    public static Notification getLocalNotification(Context context, RGPushNotificationPayload payload, String channelId) {

        if (payload == null) {
            RGPushNotification.showLog("getLocalNotification()->>payload is null");
            return null;
        }

        NotificationCompat.Builder builder = prepareNotification(context, payload, channelId);

        if (builder == null)
            return null;

        builder.setContentIntent(getPendingIntent(context, payload, NotificationOpenedReceiver.class));
        builder.setDeleteIntent(getDeleteIntent(context, payload, NotificationCancelReceiver.class));

        // The public version is a snapshot of the fully configured builder, intents included; it
        // is what a secure lock screen shows.
        builder.setPublicVersion(builder.build());

        return builder.build();
    }

    /**
     * A non-empty imageUrl chooses the picture style, even if the download later fails; only a
     * missing or empty imageUrl gives the big-text style with the message.
     */
    private static NotificationCompat.Style getNotificationStyle(Context context, RGPushNotificationPayload payload) {
        NotificationCompat.Style style = null;

        if (payload.imageUrl != null && !payload.imageUrl.isEmpty()) {
            style = getImageStyle(context, payload, false);
        } else
            style = getBigTextStyle(context, payload.message);

        return style;
    }

    /**
     * This uses the same request code 1001 as getDeleteIntent, but it targets a different receiver
     * class, so the tap and delete PendingIntents stay distinct.
     */
    private static PendingIntent getPendingIntent(Context context, RGPushNotificationPayload payload, Class clsToLaunch) {
        Intent intent = new Intent(context.getApplicationContext(), clsToLaunch);
        intent.putExtra("message", payload.toJsonString());
        return PendingIntent.getBroadcast(context.getApplicationContext(), 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static Notification getRemoteNotification(Context context, RGPushNotificationPayload payload, String channelId) {
        // The payload is logged through toString before the null check, which prints "null" for a
        // missing payload.
        RGPushNotification.showLog("Message From Server: " + payload);
        if (payload == null) {
            RGPushNotification.showErrorLog("Payload Data is null, No Notification in Drawer will be shown");
            return null;
        }

        NotificationCompat.Builder builder = prepareNotification(context, payload, channelId);

        if (builder == null) {
            RGPushNotification.showErrorLog("Builder is null, No Notification");
            return null;
        }

        builder.setContentIntent(getPendingIntent(context, payload, NotificationOpenedReceiver.class));
        builder.setDeleteIntent(getDeleteIntent(context, payload, NotificationCancelReceiver.class));

        builder.setPublicVersion(builder.build());

        return builder.build();
    }

    private static boolean isPushPayloadValid(JSONObject messageObj) {

        String category = Util.getStringFromJson(messageObj, "category");

        if (category == null || category.isEmpty())
            return false;

        String valueKey = null;

        if (category.equalsIgnoreCase("url")) {
            valueKey = Util.getStringFromJson(messageObj, "url");
        } else if (category.equalsIgnoreCase("reward"))
            valueKey = Util.getStringFromJson(messageObj, "pushData");
        else
            valueKey = "valid";


        if (valueKey == null || valueKey.isEmpty()) {
            RGPushNotification.showLog("Category: " + category + ", Value: " + valueKey);
            return false;
        }

        return true;
    }

    /**
     * Returns null, so no notification is shown, when the message is null, the large-icon drawable
     * is missing or the small-icon id is not positive. The large icon is required even though it
     * is only applied below Lollipop. Building the style runs the blocking image download on the
     * calling thread.
     */
    @SuppressLint("DefaultLocale")
    private static NotificationCompat.Builder prepareNotification(Context context, RGPushNotificationPayload payload, String channelId) {

        Bitmap largeIconBitmap = getBitmapFromImageName(context, "rg_push_large_icon");
        int smallIconId = context.getResources().getIdentifier("rg_push_small_icon", "drawable",
                context.getPackageName());
        int largeIconId = context.getResources().getIdentifier("rg_push_large_icon", "drawable",
                context.getPackageName());

        if (payload.message == null) {
            RGPushNotification.showErrorLog("Push Message is Null, Unable to show notification");
            return null;
        }

        if (largeIconBitmap == null) {
            RGPushNotification.showErrorLog("Large Icon Bitmap not found");
            return null;
        }

        if (smallIconId <= 0) {
            RGPushNotification.showErrorLog("Small Icon Bitmap not found");
            return null;
        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The second setPriority call overrides the first, so the effective priority is
        // PRIORITY_MAX.
        builder.setContentTitle(payload.title)
                .setContentText(payload.message)
                .setSubText(DeviceUtility.getApplicationName(context))
                .setDefaults(Notification.DEFAULT_ALL)
                .setSound(alarmSound)
                .setTicker(payload.message)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_MAX)
                .setStyle(getNotificationStyle(context, payload));

        // The channel is set only on Android 8 and later and only when one is given.
        // NoSuchMethodError is caught for a support library at runtime that lacks setChannelId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            if (channelId != null && !channelId.isEmpty())
                try {
                    builder.setChannelId(channelId);
                } catch (NoSuchMethodError error) {
                    error.printStackTrace();
                }

        // From Lollipop on, only the accent colour and small icon are set; the large-icon bitmap
        // is applied only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RGPushNotification.showLog("Setting bg color for Lollipop in Notification: #607d8b");
            builder.setColor(Color.parseColor("#607d8b"));
            builder.setSmallIcon(smallIconId);
        } else {
            builder.setLargeIcon(largeIconBitmap);
            builder.setSmallIcon(smallIconId);
        }

        if (payload.canShare) {
            Intent sharingIntent = new Intent(context.getApplicationContext(), RGSocialShareActivity.class);
            // With no text to share, the builder is returned without a share action, but the
            // payload is still saved first, the same as on the normal path.
            if (payload.msgToShare == null || payload.msgToShare.isEmpty()) {
                RGPushNotification.showErrorLog("msgToShare is Empty, so did not show Share Button");
                RGPushNotification.savePushPayloadInPref(context, payload.toJsonString());
                return builder;
            }

            if (payload.linkToShare != null && !payload.linkToShare.isEmpty()) {
                // The image is downloaded synchronously to external storage as "<application
                // name>.png", so each share download overwrites the last one for this app. Its
                // path is passed to the share activity only if the save succeeded.
                final String pathToSaveImage = Util.getExternalStoragePath() + File.separator + DeviceUtility.getApplicationName(context) + ".png";
                boolean isSaved = NetworkUtil.downloadFileFromURL(payload.linkToShare, pathToSaveImage);
                RGPushNotification.showLog("File Saved in to disk by Can share: " + isSaved);
                if (isSaved)
                    sharingIntent.putExtra("linkToShare", pathToSaveImage);
            }

            sharingIntent.putExtra("msgToShare", payload.msgToShare);
            builder.addAction(android.R.drawable.ic_menu_share, "Share via", PendingIntent.getActivity(context, 0, sharingIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // Each build that returns a builder stores the latest payload JSON, replacing what was
        // stored before.
        RGPushNotification.savePushPayloadInPref(context, payload.toJsonString());

        return builder;
    }

    /**
     * RTC_WAKEUP treats time as wall-clock milliseconds since the epoch. uniquePID is the request
     * code, so alarms with different ids coexist and one with the same id replaces the pending
     * alarm.
     */
    public static void rescheduleLocalNotification(Context context, String messageData, long time, int uniquePID) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context.getApplicationContext(), RGLocalNotificationReceiver.class);
        intent.putExtra("message", messageData);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(context, uniquePID, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        RGPushNotification.showLog("Notification ReScheduled at time: " + time);
    }

    /**
     * Moves "displayTime" out of the JSON and into the alarm time, so the rescheduled message no
     * longer carries it. A missing or empty value gives time 0, which lies in the past, and
     * AlarmManager delivers past alarms right away. A non-numeric value makes Long.parseLong throw
     * NumberFormatException.
     */
    public static void rescheduleServerNotification(Context context, String messageData, int pnid) {

        JSONObject messageObj = Util.getJsonObject(messageData);

        if (messageObj == null) {
            RGPushNotification.showErrorLog("Payload Data is null, No Notification in Drawer will be shown");
            return;
        }

        String timeStr = Util.getStringFromJson(messageObj, "displayTime");
        messageObj.remove("displayTime");
        long time = 0;
        if (timeStr != null && !timeStr.isEmpty())
            time = Long.parseLong(timeStr);

        rescheduleLocalNotification(context, messageObj.toString(), time, pnid);
    }
}
