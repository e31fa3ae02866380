/*
 * initSDK receives the plugin's config params, and its result decides whether GodSDK keeps the
 * plugin. getPluginByType gives the plugin's account, IAP or analytics side, or null. quit is
 * called only when isQuitRequired is true.
 */
package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.core.PluginType;

import java.util.Map;

/**
 * A GodSDK plugin, named in assets/godsdk.json and created by GodSDK.initSDK.
 */
public interface SDKPluginProtocol {
	boolean initSDK(Activity activity, Map<String, String> params, SDKListener listener);

	Object getPluginByType(PluginType type) throws Exception;

	ActivityLifeCycleListener getActivityLifeCycleListener();

	boolean isQuitRequired();

	void quit(Activity activity, SDKListener listener);

	void release(Activity activity);
}
