/*
 * Static helpers the pay screens share: settings saved in one private preferences file, parsing of
 * the cached pay list, small JSON and XML readers, and two pay flows. smsPay chains an order
 * request to the send-SMS dialog, and startByMode hands any other pay mode to LanveriaPayProxy.
 */
package com.lanveria.payment.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanveria.payment.model.PayModel;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.common.SimpleCreateOrderTask;
import com.lanveria.payment.pay.imp.FilterResultCallback;
import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.proxy.LanveriaPayProxy;
import com.lanveria.util.LanveriaUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Helpers of the payment library: saved settings, the pay list, JSON and XML, and the SMS and
 * channel pay flows.
 */
public class BUtility {
	private static final String PREFERENCES_NAME = "lanveria_payment";
	/** The SMS order answer names the number to text and the text to send. */
	public static final String SMS_TARGET = "target";
	public static final String SMS_CONTENT = "content";

	public static int checkSIMType(Context context) {
		return LanveriaUtils.checkSIMType(context);
	}

	public static boolean getAlertOfNetWork(Context context) {
		return LanveriaUtils.getAlertOfNetWork(context);
	}

	public static String getImsi(Context context) {
		return LanveriaUtils.getMainCardIMSI(context);
	}

	/** A saved setting: 0 or null when it was never saved. */
	@SuppressWarnings("unchecked")
	public static <T> T getValue(Context context, String key, Class<T> type) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Only Integer is read as an int, and any other type is read as a string, so the caller's
		// Class must match how saveValue stored the key.
		if (type == Integer.class) {
			return (T) Integer.valueOf(pref.getInt(key, 0));
		}
		return (T) pref.getString(key, null);
	}

	public static void saveValue(Context context, String key, Object value, Class<?> type) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		if (type == Integer.class) {
			editor.putInt(key, (Integer) value);
		} else {
			// Anything other than an Integer is stored as its text, so a null value is saved as
			// "null".
			editor.putString(key, String.valueOf(value));
		}
		// commit finishes the write before returning, on the calling thread.
		editor.commit();
	}

	/** The map as request parameters: every value as text, null values left out. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static HashMap conversionMap(HashMap map) {
		HashMap<String, String> request = new HashMap<String, String>();
		for (Object key : map.keySet()) {
			Object value = map.get(key);
			// For example, {amt: 6, desc: null} becomes {amt: "6"}.
			if (value != null) {
				request.put(String.valueOf(key), String.valueOf(value));
			}
		}
		return request;
	}

	/** The pay list that the pay config cached, or null before one was cached. */
	public static List<PayModel> getInitConfig(Activity activity) {
		String payList = getValue(activity, "payList", String.class);
		// A null from getValue means nothing is cached yet. A list that is cached but unreadable
		// gives an empty list, not null.
		return payList == null ? null : parsePayList(payList);
	}

	static List<PayModel> parsePayList(String payList) {
		List<PayModel> models = new ArrayList<PayModel>();
		try {
			JSONArray array = new JSONArray(payList);
			for (int i = 0; i < array.length(); i++) {
				models.add(PayModel.fromJson(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return models;
	}

	public static String getPayModelDisplayName(PayModel model) {
		return model.getName();
	}

	public static int getResId(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
	}

	/** The map's value for key, "" when it has none. */
	public static String getResult(HashMap<String, String> map, String key) {
		String value = map == null ? null : map.get(key);
		return value == null ? "" : value;
	}

	/** The value at a dotted path, such as "result.flag". */
	public static Object jsonGet(JSONObject object, String path) throws Exception {
		// The dot is escaped because split takes a regex. "result.flag" gives [result, flag], and
		// a path with no dot reads a top-level key.
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			// Each key but the last must name a nested object; a missing one throws JSONException.
			object = object.getJSONObject(keys[i]);
		}
		return object.get(keys[keys.length - 1]);
	}

	public static Map<String, String> jsonToMap(String json) throws Exception {
		JSONObject object = new JSONObject(json);
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Only top-level keys are copied, and each value is read with getString.
			map.put(key, object.getString(key));
		}
		return map;
	}

	public static Document parseXmlStrToDoc(String xml) throws Exception {
		// The string is turned into UTF-8 bytes for the parser. Malformed XML throws, which
		// UnionPayWrapper catches and reports as a failed payment.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	/**
	 * Creates the SMS order (pmode "0"), then asks to send the text its answer gives. A refused
	 * order is reported as an SMS order failure, on the UI thread.
	 */
	public static void smsPay(final Activity activity, final HashMap<String, String> params,
			final LanveriaPayResultCallback callback) {
		// Only onFailure is overridden; every other call is left to FilterResultCallback.
		LanveriaPayResultCallback orderCallback = new FilterResultCallback(callback) {
			@Override
			public void onFailure(LanveriaPayResultCodes payResult, final String desc) {
				// The order task reports from its worker thread; the failure may show a toast.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Whatever code the order task gave, the caller always sees
						// STATUS_SMS_CREATE_ORDER_FAILED along with the task's description.
						callback.onFailure(LanveriaPayResultCodes.STATUS_SMS_CREATE_ORDER_FAILED, desc);
					}
				});
			}
		};
		new SimpleCreateOrderTask(activity, new LanveriaOrderCreateCallback<JSONObject>() {
			@Override
			public void onCallback(JSONObject order) {
				// A null order shows no dialog and reports nothing from here.
				if (order != null) {
					// optString gives "" for a missing target or content, so the dialog is still
					// called, with empty strings. The caller's callback, not orderCallback, goes
					// to the dialog, so later results keep their own codes.
					BDialogUtil.showSendPaySmsConfirmDialog(activity, params,
							order.optString(SMS_TARGET), order.optString(SMS_CONTENT), callback);
				}
			}
		}, orderCallback, "0").execute(params);
	}

	public static void startByMode(Activity activity, String pmode, HashMap<String, String> params,
			LanveriaPayResultCallback callback) {
		// A new proxy is built per call around this activity, and the pmode, params and callback
		// are passed on as given.
		new LanveriaPayProxy(activity).requestCommon(pmode, params, callback);
	}
}
