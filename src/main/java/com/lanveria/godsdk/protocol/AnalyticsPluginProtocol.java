/*
 * What an analytics plugin implements: events with or without string params, session pause and
 * resume, error reports and settings. The Context parameters accept the Activity that
 * GodSDKAnalytics passes.
 */
package com.lanveria.godsdk.protocol;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public interface AnalyticsPluginProtocol {
	String getAnalyticName();

	void onEvent(Activity activity, String eventId);

	void onEvent(Activity activity, String eventId, Map<String, String> params);

	void onResumeSession(Activity activity);

	void onPauseSession(Activity activity);

	void onKillProcess(Context context);

	void reportError(Context context, String errorId, String error);

	void reportError(Context context, String errorId, Throwable e);

	void setCatchUncaughtExceptions(Context context, boolean catchUncaughtExceptions);

	void setSessionContinueMillis(long interval);
}
