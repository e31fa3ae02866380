/*
 * Holds the current payment's parameter map in a static field, which LanveriaPayUtil.pay sets and
 * getPayApiCnHost reads as a fallback. The alert getters all look up string resources by name, and
 * the default pay list comes from a bundled asset.
 */
package com.lanveria.payment.util;

import android.app.Activity;
import android.content.Context;

import com.lanveria.payment.model.PayModel;
import com.lanveria.util.LanveriaUtils;

import java.util.HashMap;
import java.util.List;

/**
 * The pay parameters of the current payment and the library's texts and settings.
 */
public class BConstant {
	public static final String PAY_VERSION = "2.0";
	/** The pay list used until the pay server's one is cached, in the server's payList format. */
	private static final String DEFAULT_PAY_LIST = "paylist.json";

	/**
	 * Replaced on every payment, and null until the first one.
	 */
	private static HashMap<String, String> parameterMap;

	public static HashMap<String, String> getParameterMap() {
		return parameterMap;
	}

	public static void setParameterMap(HashMap<String, String> map) {
		parameterMap = map;
	}

	/** The pay server's base URL: the map's value for key, else the payment's own parameter. */
	public static String getPayApiCnHost(Context context, String key, HashMap<String, String> map) {
		// A per-call map wins over the stored parameters: map {payNewHost: h} gives h even if the
		// stored map holds another value. With neither, the answer is null.
		if (map != null && map.get(key) != null) {
			return map.get(key);
		}
		return parameterMap == null ? null : parameterMap.get(key);
	}

	public static List<PayModel> getInitConfig(Activity activity) {
		try {
			// A failure reading the asset gives null. A malformed pay list gives a partial or
			// empty list instead, since parsePayList handles its own errors.
			return BUtility.parsePayList(LanveriaUtils.readAsset(activity, DEFAULT_PAY_LIST));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The string resource named key. */
	private static String getText(Context context, String key) {
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		// An id of 0 means there is no such resource, and the key itself is shown as the text.
		return id == 0 ? key : context.getString(id);
	}

	public static CharSequence getNetAlert(Context context, String key) {
		return getText(context, key);
	}

	public static CharSequence getLoadingAlert(Context context, String key) {
		return getText(context, key);
	}

	public static CharSequence getParamFormatError(Context context, String key) {
		return getText(context, key);
	}

	public static CharSequence getPaymentchannelError(Context context, String key) {
		return getText(context, key);
	}

	public static String getWeixinAlert(Context context, String key) {
		return getText(context, key);
	}

	/** The Unicom store URL that the pay config saved under key. */
	public static String getLianTongWoUrl(Context context, String key) {
		// Read from the library's saved settings, and null until one was saved.
		return BUtility.getValue(context, key, String.class);
	}
}
