// Stand-in for the Tencent QQ SDK (a sign-in service). Nobody is signed in, so login answers
// cancelled, unless a test's own call sets the QQ account (openid and its user info). The open
// API answers on a worker thread, as an async request does: a signed-in session gets that user
// info; with none, the API can't be reached.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.open.NetworkUnavailableException;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static String testOpenId;
	private static JSONObject testUserInfo;

	private final String appId;
	private String openId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** Only tests call this: the QQ account that signs in next, or null for none. */
	public static void setAccountForTest(String openId, JSONObject userInfo) {
		testOpenId = openId;
		testUserInfo = userInfo;
	}

	public boolean isSessionValid() {
		return openId != null;
	}

	public String getOpenId() {
		return openId;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		if (testOpenId == null) {
			listener.onCancel();
			return 0;
		}
		openId = testOpenId;
		try {
			listener.onComplete(new JSONObject().put("openid", openId).put("scope", scope));
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), appId));
		}
		return 0;
	}

	public void logout(Context context) {
		openId = null;
	}

	public void requestAsync(String graphPath, Bundle params, String httpMethod,
			final IRequestListener listener, final Object state) {
		// graphPath, params and httpMethod are ignored, so any path gets the test user info; the
		// QQ SDK sends the request to that open API path with those parameters.
		final JSONObject userInfo = isSessionValid() ? testUserInfo : null;
		new Thread() {
			@Override
			public void run() {
				if (userInfo == null) {
					listener.onNetworkUnavailableException(new NetworkUnavailableException("no QQ open API here"), state);
					return;
				}
				try {
					listener.onComplete(new JSONObject(userInfo.toString()), state);
				} catch (JSONException e) {
					listener.onJSONException(e, state);
				}
			}
		}.start();
	}
}
