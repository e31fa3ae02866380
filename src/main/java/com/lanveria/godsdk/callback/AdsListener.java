/*
 * Receives ad answers; GodSDKAds passes a status and the request's AdsChannel.
 */
package com.lanveria.godsdk.callback;

public interface AdsListener {
	void onCallBack(CallbackStatus status, String info);
}
