/*
 * Forwards an opened remote notification's data string to the Unity game object's
 * OnRemoteNotificationOpened method.
 */
package com.veldatro.plugins.pushnotification;

import com.unity3d.player.UnityPlayer;

public class RGUnityController {
    private static final String UNITY_GAME_OBJECT = "RGPushNotificationManager";

    public static void onRemoteNotificationOpened(String data) {
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, "OnRemoteNotificationOpened", data);
    }
}
