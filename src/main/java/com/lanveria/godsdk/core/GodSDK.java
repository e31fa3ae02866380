/*
 * Loads and holds the game's plugins. initSDK reads the bundled config once, creates each
 * requested plugin from its class name by reflection, inits it with its params and keeps those
 * that succeed. GodSDKAccount, GodSDKIAP, GodSDKAnalytics and ActivityAgent reach the plugins
 * through getPlugins and getPluginsByType. Set the SDKListener before initSDK, because init hands
 * each plugin the listener present at that moment.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;
import com.lanveria.util.LanveriaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Loads the plugins that assets/godsdk.json names and keeps them for the other GodSDK facades.
 * The file holds "channel" and one entry per plugin id: {"plugin": class name, other keys are
 * the params handed to that plugin's initSDK}.
 */
public class GodSDK {
	private static final String CONFIG_FILE = "godsdk.json";
	private static GodSDK _instance;
	/**
	 * The parsed config, cached for the life of the process. It stays null while reading fails, so
	 * each later call tries to read again.
	 */
	private static JSONObject sConfig;

	/**
	 * Plugins that inited in the last initSDK, in iterator order; that order decides which account
	 * or IAP plugin matches first.
	 */
	private final List<SDKPluginProtocol> mPlugins = new ArrayList<SDKPluginProtocol>();
	private final Debugger mDebugger = new Debugger();
	private SDKListener mSDKListener;

	public interface IGodSDKIterator<T> {
		boolean hasNext();

		T next();
	}

	/**
	 * Logs under the tag "GodSDK" while debug mode is on; errors are always logged.
	 */
	public static class Debugger {
		private static final String TAG = "GodSDK";
		private boolean mDebug;

		public void d(String msg) {
			if (mDebug) Log.d(TAG, msg);
		}

		public void i(String msg) {
			if (mDebug) Log.i(TAG, msg);
		}

		public void e(String msg) {
			Log.e(TAG, msg);
		}

		public void e(String msg, Throwable e) {
			Log.e(TAG, msg, e);
		}
	}

	public static synchronized GodSDK getInstance() {
		if (_instance == null) {
			_instance = new GodSDK();
		}
		return _instance;
	}

	public static void runOnMainThread(Runnable runnable) {
		// Posts the runnable to the main looper, so it runs later even when called on the main
		// thread.
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** The "channel" of godsdk.json, or null when the file can't be read. */
	public static String getChannelSymbol(Activity activity) {
		JSONObject config = readConfig(activity);
		return config == null ? null : config.optString("channel", null);
	}

	/** godsdk.json, read once: it ships with the app and does not change while it runs. */
	private static synchronized JSONObject readConfig(Context context) {
		try {
			if (sConfig == null) {
				sConfig = new JSONObject(LanveriaUtils.readAsset(context, CONFIG_FILE));
			}
			return sConfig;
		} catch (Exception e) {
			getInstance().getDebugger().e("GodSDK can't read " + CONFIG_FILE, e);
			return null;
		}
	}

	public Debugger getDebugger() {
		return mDebugger;
	}

	public void setDebugMode(boolean debug) {
		mDebugger.mDebug = debug;
	}

	public void setSDKListener(SDKListener listener) {
		mSDKListener = listener;
	}

	/**
	 * Creates and inits the plugin of each id the iterator yields that godsdk.json lists. Answers
	 * onInitSuccess when the file was read and every listed plugin inited, else onInitFailed.
	 */
	public boolean initSDK(Activity activity, IGodSDKIterator<Integer> ids) {
		// Each call starts with no plugins, so a second call replaces the set from the first.
		mPlugins.clear();
		JSONObject config = readConfig(activity);
		// A missing or unreadable config fails the whole init. The loop then never runs, and the
		// listener gets onInitFailed with "0 plugins".
		boolean result = config != null;
		while (config != null && ids.hasNext()) {
			JSONObject entry = config.optJSONObject(String.valueOf(ids.next()));
			// Ids missing from the config are skipped and don't count as failures; for example,
			// ids 1 and 2 with only "1" listed and inited give success with 1 plugin.
			if (entry == null) {
				continue;
			}
			Map<String, String> params = new HashMap<String, String>();
			Iterator<String> keys = entry.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// optString turns every value into a string, so a number 5 arrives as "5" and a
				// nested object as its JSON text.
				params.put(key, entry.optString(key));
			}
			// The "plugin" key is taken out so the plugin receives only its own settings.
			String className = params.remove("plugin");
			try {
				SDKPluginProtocol plugin = (SDKPluginProtocol) Class.forName(className).newInstance();
				if (plugin.initSDK(activity, params, mSDKListener)) {
					mPlugins.add(plugin);
					mDebugger.i("GodSDK plugin inited: " + className);
					// Success skips the result = false below. A load or init failure falls through
					// to it, but the loop still goes on to the next id.
					continue;
				}
				mDebugger.e("GodSDK plugin init failed: " + className);
			} catch (Exception e) {
				mDebugger.e("GodSDK can't load plugin " + className, e);
			}
			result = false;
		}
		if (mSDKListener != null) {
			CallbackStatus status = CallbackStatus.obtain();
			// The message counts the plugins that inited, so a partial failure still reports how
			// many can be used.
			status.setMsg(mPlugins.size() + " plugins");
			if (result) {
				mSDKListener.onInitSuccess(status);
			} else {
				mSDKListener.onInitFailed(status);
			}
		}
		return result;
	}

	List<SDKPluginProtocol> getPlugins() {
		return mPlugins;
	}

	/** The plugins of the inited SDKs that serve the given type. */
	@SuppressWarnings("unchecked")
	<T> List<T> getPluginsByType(PluginType type) {
		List<T> found = new ArrayList<T>();
		for (SDKPluginProtocol plugin : mPlugins) {
			try {
				// A plugin that returns null or throws for this type is left out, and the lookup
				// goes on with the other plugins.
				Object typed = plugin.getPluginByType(type);
				if (typed != null) {
					found.add((T) typed);
				}
			} catch (Exception e) {
				mDebugger.e("GodSDK getPluginByType " + type, e);
			}
		}
		return found;
	}

	public boolean isQuitRequired() {
		for (SDKPluginProtocol plugin : mPlugins) {
			if (plugin.isQuitRequired()) {
				return true;
			}
		}
		return false;
	}

	/** Runs the quit flow of the first plugin that requires one. */
	public void quit(Activity activity) {
		for (SDKPluginProtocol plugin : mPlugins) {
			// Only the first plugin that needs a quit flow runs one; when none needs one, nothing
			// happens and the SDKListener gets no answer.
			if (plugin.isQuitRequired()) {
				plugin.quit(activity, mSDKListener);
				return;
			}
		}
	}

	public void release(Activity activity) {
		for (SDKPluginProtocol plugin : mPlugins) {
			// Releases every held plugin but leaves them in the list.
			plugin.release(activity);
		}
	}
}
