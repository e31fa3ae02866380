/*
 * Sends each analytics call to every analytics plugin of the inited SDKs, looked up from GodSDK on
 * each call and in plugin order. With no such plugin the calls do nothing. The only value stored
 * here is the debug flag, which getDebugMode returns.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.protocol.AnalyticsPluginProtocol;

import java.util.List;
import java.util.Map;

/**
 * Sends analytics to every analytics plugin of the inited SDKs.
 */
public class GodSDKAnalytics {
	private static GodSDKAnalytics _instance;
	private boolean mDebug;

	public static synchronized GodSDKAnalytics getInstance() {
		if (_instance == null) {
			_instance = new GodSDKAnalytics();
		}
		return _instance;
	}

	private List<AnalyticsPluginProtocol> plugins() {
		return GodSDK.getInstance().getPluginsByType(PluginType.ANALYTICS);
	}

	public void setDebugMode(boolean debug) {
		mDebug = debug;
	}

	public boolean getDebugMode() {
		return mDebug;
	}

	public void onEvent(Activity activity, String eventId) {
		// Events are not queued, so any sent before initSDK are lost.
		for (AnalyticsPluginProtocol plugin : plugins()) plugin.onEvent(activity, eventId);
	}

	public void onEvent(Activity activity, String eventId, Map<String, String> params) {
		for (AnalyticsPluginProtocol plugin : plugins()) plugin.onEvent(activity, eventId, params);
	}

	public void onResumeSession(Activity activity) {
		for (AnalyticsPluginProtocol plugin : plugins()) plugin.onResumeSession(activity);
	}

	public void onPauseSession(Activity activity) {
		for (AnalyticsPluginProtocol plugin : plugins()) plugin.onPauseSession(activity);
	}

	public void onKillProcess(Activity activity) {
		for (AnalyticsPluginProtocol plugin : plugins()) plugin.onKillProcess(activity);
	}

	public void setSessionContinueMillis(long interval) {
		// Applies only to the plugins present now; a plugin inited later never gets the setting,
		// so call this after initSDK.
		for (AnalyticsPluginProtocol plugin : plugins()) plugin.setSessionContinueMillis(interval);
	}

	public void setCatchUncaughtExceptions(Activity activity, boolean catchUncaughtExceptions) {
		// The same rule holds here: the flag is passed on, not kept.
		for (AnalyticsPluginProtocol plugin : plugins())
			plugin.setCatchUncaughtExceptions(activity, catchUncaughtExceptions);
	}
}
