/*
 * Wraps the ad SDK's show and hide calls behind one shared helper. Each public method logs a tag
 * and then picks an AdsType and an optional "desc" label. It passes these to showAdsDialog or
 * closeAdsDialog. Those methods post work to the UI thread that builds a JSON string of "desc" and
 * "AdsChannel" and passes it to GodSDKAds. The one instance keeps the activity from its first
 * creation for every later call. onDestroy does nothing.
 */
package com.lanveria.ad;

import android.app.Activity;

import com.lanveria.godsdk.core.AdsType;
import com.lanveria.godsdk.core.GodSDKAds;
import com.lanveria.util.BDebug;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LanveriaAdHelper {
	private static LanveriaAdHelper _instance;
	

	/**
	 * Sent with every request as the "AdsChannel" value.
	 */
	public final String APP_CHANNEL = "duomi";
	private Activity _activity;

	private LanveriaAdHelper(Activity activity) {
		_activity = activity;
	}

	private void closeAdsDialog(final AdsType adsType, final String dialogType) {
		// Posting to the UI thread lets callers on any thread use these methods.
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				// A null or empty label leaves "desc" out. For example, closeRecommendBar sends
				// only {"AdsChannel":"duomi"}, while showButtonAdDialog also sends "desc":"normal"
				// (key order is not fixed).
				if (dialogType != null && dialogType.length() > 0) {
					map.put("desc", dialogType);
				}
				map.put("AdsChannel", APP_CHANNEL);
				String params = new JSONObject(map).toString();
				GodSDKAds.getInstance().hideAds(_activity, adsType, params);
			}
		});
	}

	/**
	 * Only the first call creates the instance. Later calls return it and ignore their activity
	 * argument.
	 */
	public static LanveriaAdHelper getLanveriaAdHelper(Activity activity) {
		if (_instance == null) {
			synchronized (LanveriaAdHelper.class) {
				_instance = new LanveriaAdHelper(activity);
			}
		}
		return _instance;
	}

	/**
	 * Builds the same parameters as closeAdsDialog but calls showAds instead of hideAds.
	 */
	private void showAdsDialog(final AdsType adsType, final String dialogType) {
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				if (dialogType != null && dialogType.length() > 0) {
					map.put("desc", dialogType);
				}
				map.put("AdsChannel", APP_CHANNEL);
				String params = new JSONObject(map).toString();
				GodSDKAds.getInstance().showAds(_activity, adsType, params);
			}
		});
	}

	public void closeRecommendBar() {
		BDebug.print("acme AD:closeRecommendBar");
		closeAdsDialog(AdsType.AD_TYPE_BANNER, null);
	}

	public void onDestroy() {
	}

	public void showButtonAdDialog() {
		BDebug.print("acme AD:showAdDialog");
		showAdsDialog(AdsType.AD_TYPE_FULLSCREEN, "normal");
	}

	public void showButtonFlashDialog() {
		BDebug.print("acme AD:showFlashDialog");
		showAdsDialog(AdsType.AD_TYPE_FULLSCREEN, "scrNomal");
	}

	public void showRecommendBar() {
		BDebug.print("acme AD:showRecommendBar");
		showAdsDialog(AdsType.AD_TYPE_BANNER, null);
	}

	public void showSingleAdDialog() {
		BDebug.print("acme AD:showSingleAdDialog");
		showAdsDialog(AdsType.AD_TYPE_FULLSCREEN, "single");
	}

	public void showSingleFlashDialog() {
		BDebug.print("acme AD:showSingleFlashDialog");
		showAdsDialog(AdsType.AD_TYPE_FULLSCREEN, "scrSingle");
	}

	public void showSudokuDialog() {
		BDebug.print("acme AD:showSudokuDialog");
		// Offerwall requests carry no "desc" label.
		showAdsDialog(AdsType.AD_TYPE_OFFERWALL, null);
	}
}
