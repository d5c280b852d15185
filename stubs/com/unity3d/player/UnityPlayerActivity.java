// Stand-in for the game engine's activity, so that the plug-in runs without the engine.
// It is a plain Activity: the engine's player, rendering and scripts are not rebuilt.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty here, unlike Unity's class, which creates and shows a UnityPlayer in onCreate.
 */
public class UnityPlayerActivity extends Activity {
}
