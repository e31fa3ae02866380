// Stand-in for the Weibo SDK (a sign-in service). SSO hands the authorization to the Weibo app
// by Intent; its answer comes back through the host activity's onActivityResult into
// authorizeCallBack. Without the Weibo app the authorization answers cancelled.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	public static final int REQUEST_CODE_SSO_AUTH = 32973;
	private static final String WEIBO_PACKAGE = "com.sina.weibo";
	private static final String WEIBO_SSO_ACTIVITY = "com.sina.weibo.SSOActivity";

	private final Activity mActivity;
	private final AuthInfo mAuthInfo;
	private WeiboAuthListener mListener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		mActivity = activity;
		mAuthInfo = authInfo;
	}

	public void authorize(WeiboAuthListener listener) {
		mListener = listener;
		Intent intent = new Intent();
		intent.setClassName(WEIBO_PACKAGE, WEIBO_SSO_ACTIVITY);
		if (mActivity.getPackageManager().resolveActivity(intent, 0) == null) {
			listener.onCancel();
			return;
		}
		intent.putExtra("appKey", mAuthInfo.getAppKey());
		intent.putExtra("redirectUri", mAuthInfo.getRedirectUrl());
		intent.putExtra("scope", mAuthInfo.getScope());
		mActivity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH || mListener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			mListener.onComplete(data.getExtras());
		} else {
			mListener.onCancel();
		}
	}
}
