/*
 * Resets shared state between tests and reads results back from Robolectric's captured log.
 * Messages are fetched only after the main looper's queued work has run.
 */
package com.lanveria;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/**
 * Shared by the tests: the game's helpers are singletons that keep the first activity, so each
 * test forgets them; Unity's messages are read back from the log the Unity stand-in writes.
 */
public class TestSupport {
	private static final String[] SINGLETONS = {
			"com.lanveria.web.WebHelper", "com.lanveria.ad.LanveriaAdHelper",
			"com.lanveria.billiards.PhotoHelper", "com.lanveria.weibo.WeiboHelper",
			"com.lanveria.payment.LanveriaPay", "com.lanveria.godsdk.core.GodSDK" };

	public static void forgetSingletons() throws Exception {
		for (String name : SINGLETONS) {
			// Each listed class must have a static _instance field; a missing class or field
			// throws and fails the test.
			Field field = Class.forName(name).getDeclaredField("_instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		// Clearing the log keeps Unity messages from earlier tests from counting.
		ShadowLog.clear();
	}

	/** The messages sent to Unity so far, as "object.method: message", after idling the main looper. */
	public static List<String> unityMessages() {
		// Idling runs posted main-thread work first, so messages it logs are included.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	public static String lastUnityMessage() {
		List<String> messages = unityMessages();
		// Returns null when no Unity message was logged.
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public static boolean logged(String tag, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// A substring match: any message containing text counts.
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
