// Stand-in for the Unity engine's player: a message to a game object is logged as
// "obj.method: msg" under the tag "Unity" instead of reaching a script.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String obj, String method, String msg) {
		// Logged at once on the caller's thread, whereas Unity queues the call for its own main
		// thread.
		Log.i("Unity", obj + "." + method + ": " + msg);
	}
}
