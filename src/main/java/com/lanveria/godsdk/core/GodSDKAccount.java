/*
 * Routes sign-in calls to account plugins, found again on each call from GodSDK's inited plugins
 * in their order. Login picks a plugin by loginTag, and a null tag or the one-argument form takes
 * the first plugin. Logout and switch go to the plugin that reports being signed in, else to the
 * first one. Every answer goes to the AccountListener set here, so set it before any request.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.protocol.AccountPluginProtocol;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Sign-in through the account plugins of the inited SDKs. The first one is the default login.
 */
public class GodSDKAccount {
	private static GodSDKAccount _instance;
	private AccountListener mAccountListener;
	private boolean mDebug;

	public static synchronized GodSDKAccount getInstance() {
		if (_instance == null) {
			_instance = new GodSDKAccount();
		}
		return _instance;
	}

	public void setAccountListener(AccountListener listener) {
		mAccountListener = listener;
	}

	public void setDebugMode(boolean debug) {
		mDebug = debug;
	}

	private List<AccountPluginProtocol> plugins() {
		return GodSDK.getInstance().getPluginsByType(PluginType.ACCOUNT);
	}

	private AccountPluginProtocol plugin(String loginTag) {
		for (AccountPluginProtocol plugin : plugins()) {
			// A null tag matches the first plugin. A tag that no plugin has gives null, and
			// callers then do nothing or return null.
			if (loginTag == null || loginTag.equals(plugin.getLoginTag())) {
				return plugin;
			}
		}
		return null;
	}

	/** The plugin that is signed in, else the default one. */
	private AccountPluginProtocol current(Activity activity) {
		// Each plugin is asked in order; when several are signed in, the first one wins.
		for (AccountPluginProtocol plugin : plugins()) {
			if (plugin.isLogined(activity)) {
				return plugin;
			}
		}
		return plugin(null);
	}

	public String getDefaultLoginTag() {
		AccountPluginProtocol plugin = plugin(null);
		return plugin == null ? null : plugin.getLoginTag();
	}

	public Set<String> getSupportLoginTags() {
		// Insertion order follows plugin order, so the default tag comes first, and equal tags
		// collapse into one.
		Set<String> tags = new LinkedHashSet<String>();
		for (AccountPluginProtocol plugin : plugins()) {
			tags.add(plugin.getLoginTag());
		}
		return tags;
	}

	public String getUserId(Activity activity, String loginTag) {
		AccountPluginProtocol plugin = plugin(loginTag);
		return plugin == null ? null : plugin.getUserID(activity);
	}

	public void requestLogin(Activity activity) {
		requestLogin(activity, getDefaultLoginTag());
	}

	public void requestLogin(Activity activity, String loginTag) {
		AccountPluginProtocol plugin = plugin(loginTag);
		// An unknown tag, or no account plugin at all, means no login and no listener call.
		if (plugin != null) {
			plugin.login(activity, mAccountListener);
		}
	}

	public void requestLogout(Activity activity) {
		AccountPluginProtocol plugin = current(activity);
		if (plugin != null) {
			plugin.logout(activity, mAccountListener);
		}
	}

	public void requestSwitchAccount(Activity activity) {
		AccountPluginProtocol plugin = current(activity);
		if (plugin != null) {
			plugin.switchAccount(activity, mAccountListener);
		}
	}

	public boolean isSupportLogout() {
		// Only the default plugin is asked, even when another plugin is the one signed in.
		AccountPluginProtocol plugin = plugin(null);
		return plugin != null && plugin.isSupportLogout();
	}

	public boolean isSupportSwitchAccount() {
		AccountPluginProtocol plugin = plugin(null);
		return plugin != null && plugin.isSupportSwitchAccount();
	}

	public boolean isFloatViewRequired() {
		// Unlike login, float views involve every plugin that needs one, not just the default
		// plugin.
		for (AccountPluginProtocol plugin : plugins()) {
			if (plugin.isFloatViewRequired()) {
				return true;
			}
		}
		return false;
	}

	public void showFloatView(Activity activity) {
		for (AccountPluginProtocol plugin : plugins()) {
			if (plugin.isFloatViewRequired()) plugin.showFloatView(activity);
		}
	}

	public void hideFloatView(Activity activity) {
		for (AccountPluginProtocol plugin : plugins()) {
			if (plugin.isFloatViewRequired()) plugin.hideFloatView(activity);
		}
	}
}
