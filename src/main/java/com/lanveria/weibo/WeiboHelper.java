/*
 * Signs a user in to Weibo and reports the result to Unity. loginWeibo reuses a valid cached token
 * or starts SSO authorization. The host activity must pass its onActivityResult calls through so
 * that AuthListener receives the outcome. A valid token is saved, and the user info is sent as
 * text to the Unity object "ExtendCallback", method "onLoginSSOHandler".
 */
package com.lanveria.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanveria.util.BDebug;
import com.lanveria.util.LanveriaUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.unity3d.player.UnityPlayer;

public class WeiboHelper {
	static private WeiboHelper _instance = null;
	private Activity _activity;
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	private Oauth2AccessToken mAccessToken;

	private WeiboHelper(Activity activity) {
		_activity = activity;
		mAuthInfo = new AuthInfo(_activity, Constants.APP_KEY,
				Constants.REDIRECT_URL, Constants.SCOPE);
		mSsoHandler = new SsoHandler(_activity, mAuthInfo);
	}

	/**
	 * Returns one shared instance whose AuthInfo and SsoHandler are built from the first Activity
	 * passed; later arguments are ignored.
	 */
	public static WeiboHelper getWeiboHelper(Activity activity) {
		if (_instance == null) {
			synchronized (WeiboHelper.class) {
				_instance = new WeiboHelper(activity);
			}
		}
		return _instance;
	}

	public void loginWeibo() {
		mAccessToken = AccessTokenKeeper.readAccessToken(_activity);
		if (mAccessToken.isSessionValid()) {
			BDebug.d("WeiboHelper", ">>>>>cache login:" + mAccessToken.getUid());
			this.callbackLogin();
		} else {
			// authorize runs on the UI thread whatever thread called loginWeibo.
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mSsoHandler.authorize(new AuthListener());
				}
			});
		}
	}

	private void callbackLogin() {
		// Uses mAccessToken as set by loginWeibo or onComplete, both of which call this only after
		// finding a valid token.
		String sWeiboInfos = LanveriaUtils.getUserInfo(_activity, mAccessToken)
				.toString();
		BDebug.print("Weibo Info:" + sWeiboInfos);
		UnityPlayer.UnitySendMessage("ExtendCallback", "onLoginSSOHandler",
				sWeiboInfos);
	}

	public void logoutWeibo() {
		AccessTokenKeeper.clear(_activity.getApplicationContext());
		mAccessToken = new Oauth2AccessToken();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onCancel() {
			BDebug.d("WeiboHelper", ">>>>>> cancel");
		}

		@Override
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// An invalid token is neither stored nor reported to Unity; only the returned code is
			// logged.
			if (mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(_activity, mAccessToken);
				BDebug.d("WeiboHelper", ">>>>login:" + mAccessToken.getUid());
				callbackLogin();
			} else {
				String code = values.getString("code");
				BDebug.d("WeiboHelper", ">>>> error code:" + code);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			BDebug.d("WeiboHelper", ">>>>Auth exception : " + e.getMessage());
			// Any authorization exception clears the cached and in-memory token, so the next
			// loginWeibo starts a fresh authorization.
			logoutWeibo();
		}

	}
}
