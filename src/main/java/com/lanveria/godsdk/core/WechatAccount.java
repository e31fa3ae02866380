/*
 * Drives WeChat login for the SDK as a lazily created singleton. login saves the listener and, if
 * WeChat is installed, sends an authorization request through Wechat.mWXApi. The result arrives
 * later through onLoginSuccess or onLoginFailed, which post a CallbackStatus to that saved
 * listener on the main thread, so login must be called first for anyone to be told. The user id is
 * the "openid" parsed from the success message.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.protocol.AccountPluginProtocol;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信账号
 * 
 */
public class WechatAccount implements AccountPluginProtocol {
	private final String LOGIN_TAG = "weixin";
	
	private String mUserId;
	private static WechatAccount mWechatAccount;
	private String mStrLoginInfo;

	private AccountListener mAccountListener;
	
	
	/**
	 * The first call creates the instance and every later call returns the same one, which Wechat
	 * holds as its ACCOUNT plugin.
	 */
	public static WechatAccount getInstance() {
		if (mWechatAccount == null)
			mWechatAccount = new WechatAccount();
		return mWechatAccount;
	}

	private WechatAccount() {

	}

	@Override
	public void login(Activity activity, AccountListener listener) {
		this.mAccountListener = listener;
		if (!Wechat.isWXAppInstalled()) {
			// Code -1 marks WeChat as not installed; -2, used further down, marks a login message
			// that could not be parsed.
			onLoginFailed(-1, "请先安装微信！");
		} else {
			GodSDK.getInstance().getDebugger().d("WechatAccount login ... ");
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			// state is the calling thread's CPU time in milliseconds, converted to a string.
			req.state = SystemClock.currentThreadTimeMillis() + "";
			Wechat.mWXApi.sendReq(req);
		}
	}

	@Override
	public String getLoginTag() {
		return LOGIN_TAG;
	}

	@Override
	public String getUserID(Activity activity) {
		return mUserId;
	}

	public void setUserID(String userId) {
		this.mUserId = userId;
	}

	@Override
	public boolean isFloatViewRequired() {
		return false;
	}

	public String getStrLoginInfo() {
		return mStrLoginInfo;
	}

	public void setStrLoginInfo(String mStrLoginInfo) {
		this.mStrLoginInfo = mStrLoginInfo;
	}

	@Override
	public void showFloatView(Activity activity) {

	}

	@Override
	public void hideFloatView(Activity activity) {
	}

	@Override
	public void switchAccount(Activity activity, AccountListener listener) {

	}

	@Override
	public boolean isSupportSwitchAccount() {
		return false;
	}

	@Override
	public boolean isSupportLogout() {
		return false;
	}

	@Override
	public void logout(Activity activity, AccountListener listener) {
	}

	@Override
	public boolean isLogined(Activity activity) {
		return false;
	}

	/**
	 * Returns only the value set through setStrLoginInfo; onLoginSuccess does not fill it, so it
	 * stays null until that setter is called.
	 */
	public Map<String, Object> getLoginExtraInfos(Map<String, Object> params,
			SpecialMethodListener listener) {
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("loginInfo", getStrLoginInfo());
		return info;
	}

	public void onLoginSuccess(final String msg) {
		try {
			// An empty msg skips parsing, but success is still reported with whatever userId was
			// stored before. A non-JSON msg, or one without "openid", is caught below and reported
			// as a failed login.
			if (!TextUtils.isEmpty(msg)) {
				JSONObject jsObj = new JSONObject(msg);
				String openid = jsObj.getString("openid");
				WechatAccount.getInstance().setUserID(openid);
				GodSDK.getInstance().getDebugger()
						.d("WechatAccount getUserID=" + mUserId);
			}
			if (mAccountListener != null) {
				GodSDK.runOnMainThread(new Runnable() {

					@Override
					public void run() {
						Map<String, String> extras = new HashMap<String, String>();
						// The raw message, not just the openid, goes to the listener as the
						// "loginInfo" extra; mUserId in the status text is read when the Runnable
						// runs.
						extras.put("loginInfo", msg);
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(10000);
						status.setSubStatus(10000);
						status.setMsg("微信登陆成功！userId=" + mUserId);
						status.setExtras(extras);
						mAccountListener.onLoginSuccess(status, LOGIN_TAG);
					}
				});
			}
		} catch (JSONException e) {
			GodSDK.getInstance().getDebugger().d("WechatAccount 获取openid异常！");
			onLoginFailed(-2, "获取openid异常！");
		}
	}

	/**
	 * Does nothing when login has saved no listener; otherwise it reports main status 10100 with
	 * errorCode as the sub-status.
	 */
	public void onLoginFailed(final int errorCode, final String msg) {
		if (mAccountListener != null) {
			GodSDK.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					CallbackStatus status = CallbackStatus.obtain();
					status.setMainStatus(10100);
					status.setSubStatus(errorCode);
					status.setMsg("微信登录失败！errorMsg=" + msg);
					mAccountListener.onLoginFailed(status, LOGIN_TAG);
				}
			});
		}
	}

}
