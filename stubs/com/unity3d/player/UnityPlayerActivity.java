/*
 * Stand-in for the Unity engine's activity, the game's launch activity. It shows nothing.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
