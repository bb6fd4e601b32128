/*
 * Stand-in for the Unity engine's player, which hosts the plug-in in the game and is not served by any registry.
 * It only logs each message that native code sends to a game object, under the tag "Unity".
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
