/*
 * Answers every ad show or hide request at once with a 30100 status through the AdsListener,
 * because no ad plugin is looked up. The request kind goes into the message, and the AdsChannel
 * from the JSON params is passed as info.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.AdsListener;
import com.lanveria.godsdk.callback.CallbackStatus;

import org.json.JSONObject;

/**
 * Ads through GodSDK. No ad plugin ships with the game: each request answers the AdsListener
 * that no ad was shown, naming the request's AdsChannel.
 */
public class GodSDKAds {
	private static GodSDKAds _instance;
	private AdsListener mAdsListener;
	private boolean mDebug;

	public static synchronized GodSDKAds getInstance() {
		if (_instance == null) {
			_instance = new GodSDKAds();
		}
		return _instance;
	}

	public void setAdsListener(AdsListener listener) {
		mAdsListener = listener;
	}

	public void setDebugMode(boolean debug) {
		mDebug = debug;
	}

	public void showAds(Activity activity, AdsType type, String params) {
		answerNoAds("show " + type, params);
	}

	public void hideAds(Activity activity, AdsType type, String params) {
		answerNoAds("hide " + type, params);
	}

	private void answerNoAds(String request, String params) {
		String channel = null;
		try {
			// Params that aren't JSON, or that lack AdsChannel, still get an answer, with a null
			// channel.
			channel = new JSONObject(params).optString("AdsChannel", null);
		} catch (Exception e) {
			GodSDK.getInstance().getDebugger().e("GodSDKAds bad params", e);
		}
		CallbackStatus status = CallbackStatus.obtain();
		status.setMainStatus(30100);
		status.setMsg(request + ": no ads plugin");
		// When no listener is set, the answer is dropped.
		if (mAdsListener != null) {
			mAdsListener.onCallBack(status, channel);
		}
	}
}
