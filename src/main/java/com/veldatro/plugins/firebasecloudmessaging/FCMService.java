/*
 * Turns Firebase Cloud Messaging data messages into tray notifications, but only while the app is
 * in the background. It reads the "message" entry of the data map and drops it if a matching
 * notification is already in the tray or the entry is empty. It then parses the entry as a JSON
 * payload. A parsed payload goes through the payload overload of showNotification; otherwise the
 * raw string goes to the string overload with false.
 */
package com.veldatro.plugins.firebasecloudmessaging;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.veldatro.plugins.pushnotification.RGPushNotification;
import com.veldatro.plugins.pushnotificationnew.RGPushNotificationPayload;

import java.util.Map;

public class FCMService extends FirebaseMessagingService {
    public FCMService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The foreground check runs first, so a message that arrives in the foreground is dropped
        // before the null checks and before anything about it is logged.
        if (!RGPushNotification.isAppInBackground(this)) {
            RGPushNotification.showLog("App is In Foreground, So Ignored Notification");
            return;
        }

        if (remoteMessage == null) {
            RGPushNotification.showLog("FCMService.onMessageReceived()->>RemoteMessage is null, so returning");
            return;
        }

        RGPushNotification.showLog("FCMService.onMessageReceived()->>Now process push data");

        Map<String, String> gcmMap = remoteMessage.getData();
        if (gcmMap == null) {
            RGPushNotification.showLog("FCMService.onMessageReceived()->>Remote message map is null");
            return;
        }

        String messageData = gcmMap.get("message");

        // The duplicate check runs before the empty check, so it can be handed a null messageData
        // when the map has no "message" key.
        if (RGPushNotification.isNotificationAlreadyExist(this, messageData)) {
            RGPushNotification.showLog("Push Notifications is Already Exists in Notification Tray, so exiting");
            return;
        }
        if (messageData == null || messageData.isEmpty()) {
            RGPushNotification.showLog("FCMService.onMessageReceived()->>No data in message tag");
            return;
        }

        RGPushNotificationPayload payload = RGPushNotificationPayload.parsePayload(messageData);

        // A null payload still shows a notification: the raw JSON text is passed to the string
        // overload instead.
        if (payload != null) {
            RGPushNotification.showNotification(this, payload, null);
        } else {
            RGPushNotification.showNotification(this, gcmMap.get("message"), false);
        }
    }
}
