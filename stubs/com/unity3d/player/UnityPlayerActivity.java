// Stand-in for the Unity engine's host activity: a plain Activity, so that the game's own host
// activities run without the engine. Its lifecycle methods stay protected, as the game overrides them.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty, unlike Unity's class, which creates the player view and forwards lifecycle events to it.
 */
public class UnityPlayerActivity extends Activity {
}
