/*
 * Push with no plugin behind it: turnOnPush only logs, in debug mode, and getRegistrationId always
 * returns null. The PushListener is stored but never called from here.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.PushListener;

/**
 * Push through GodSDK. No push plugin ships with the game, so there is no registration id.
 */
public class GodSDKPush {
	private static GodSDKPush _instance;
	private PushListener mPushListener;
	private boolean mDebug;

	public static synchronized GodSDKPush getInstance() {
		if (_instance == null) {
			_instance = new GodSDKPush();
		}
		return _instance;
	}

	public void setPushListener(PushListener listener) {
		mPushListener = listener;
	}

	public void setDebugMode(boolean debug) {
		mDebug = debug;
	}

	public void turnOnPush(Activity activity) {
		GodSDK.getInstance().getDebugger().i("GodSDKPush turnOnPush: no push plugin");
	}

	public String getRegistrationId(Activity activity) {
		// Callers must treat null as meaning there is no registration.
		return null;
	}
}
