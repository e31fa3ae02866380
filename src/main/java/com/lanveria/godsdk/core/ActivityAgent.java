/*
 * Relays the host activity's lifecycle, from onStart on, to the plugins. Each static method asks
 * GodSDK for its current plugins and calls the same method on every non-null
 * ActivityLifeCycleListener, in plugin order. onCreate is never relayed, and calls made before
 * initSDK reach nobody.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards the host activity's lifecycle to each inited plugin's ActivityLifeCycleListener.
 */
public class ActivityAgent {
	/**
	 * Rebuilt on each call, so a later initSDK is picked up and a plugin that returns null is
	 * skipped every time. All listeners are collected before any of them is called.
	 */
	private static List<ActivityLifeCycleListener> listeners() {
		List<ActivityLifeCycleListener> listeners = new ArrayList<ActivityLifeCycleListener>();
		for (SDKPluginProtocol plugin : GodSDK.getInstance().getPlugins()) {
			ActivityLifeCycleListener listener = plugin.getActivityLifeCycleListener();
			if (listener != null) {
				listeners.add(listener);
			}
		}
		return listeners;
	}

	public static void onStart(Activity activity) {
		for (ActivityLifeCycleListener listener : listeners()) listener.onStart(activity);
	}

	public static void onRestart(Activity activity) {
		for (ActivityLifeCycleListener listener : listeners()) listener.onRestart(activity);
	}

	public static void onResume(Activity activity) {
		for (ActivityLifeCycleListener listener : listeners()) listener.onResume(activity);
	}

	public static void onPause(Activity activity) {
		for (ActivityLifeCycleListener listener : listeners()) listener.onPause(activity);
	}

	public static void onStop(Activity activity) {
		for (ActivityLifeCycleListener listener : listeners()) listener.onStop(activity);
	}

	public static void onDestroy(Activity activity) {
		for (ActivityLifeCycleListener listener : listeners()) listener.onDestroy(activity);
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		for (ActivityLifeCycleListener listener : listeners()) listener.onNewIntent(activity, intent);
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// The codes and data pass on unchanged, and every listener sees the result whichever
		// request started it.
		for (ActivityLifeCycleListener listener : listeners())
			listener.onActivityResult(activity, requestCode, resultCode, data);
	}
}
