/*
 * Bridges the God SDK modules to a Unity game: it registers one listener per module, forwards
 * account and payment results to the Unity object "ExtendCallback" through UnitySendMessage, and
 * exposes lifecycle and request methods for the hosting activity to call. init must run first,
 * because it registers the listeners and caches whether quit handling and the float view apply;
 * until then both flags stay false, so back-press and resume/pause skip those steps. Requests from
 * the game are posted to the UI thread, and their outcomes return asynchronously through the
 * listeners. A successful quit sets a flag that onDestroy later uses to release the SDK and kill
 * the process.
 */
package com.lanveria.godsdk;

import android.app.Activity;
import android.os.Process;

import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.AdsListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.DefaultPushListener;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.PushListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.godsdk.core.GodSDKAds;
import com.lanveria.godsdk.core.GodSDKAnalytics;
import com.lanveria.godsdk.core.GodSDKIAP;
import com.lanveria.godsdk.core.GodSDKPush;
import com.lanveria.util.BDebug;
import com.lanveria.util.LanveriaUtils;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GodSDKHelper.java
 * GodSDK 拓展辅助
 */
public class GodSDKHelper {
	/**
	 * Used by every SDK call and UI-thread post, so it must be non-null; the analytics and request
	 * methods dereference it directly.
	 */
	private Activity mActivity = null;
	/**
	 * Cached from the SDK in init; onBackPressed asks the SDK to quit only when this is true.
	 */
	private boolean mIsQuitRequired = false;
	/**
	 * Cached from the account module in init; onResume and onPause show or hide the float view
	 * only when this is true.
	 */
	private boolean mIsFloatViewRequired = false;
	
	public GodSDKHelper(Activity activity){
		mActivity=activity;
	}
	
	/**
	 * SDK-level callbacks: only onQuitSuccess changes state, and the other three only log.
	 */
	private SDKListener mSDKListener = new SDKListener() {
		@Override
		public void onInitFailed(CallbackStatus status) {
			BDebug.print("onInitFailed:" + status);
		}
	
		@Override
		public void onInitSuccess(CallbackStatus status) {
			BDebug.print("onInitSuccess:" + status);
		}
	
		@Override
		public void onQuitCancel(CallbackStatus status) {
			BDebug.print("onQuitCancel:" + status);
		}
	
		@Override
		public void onQuitSuccess(CallbackStatus status) {
			BDebug.print("onQuitSuccess:" + status);
			// The kill is deferred to onDestroy, which notifies analytics and releases the SDK
			// before ending the process.
			mShouldDestroyAndKillProcess = true;
		}
	};
	
	/**
	 * Account Listener
	 */
	private AccountListener mAccountListener = new AccountListener() {
		@Override
		public void onLoginFailed(CallbackStatus status, String loginTag) {
			BDebug.print("login failed:" + status + ", loginTag=" + loginTag);
			loginFailed();
		}
	
		@Override
		public void onLoginSuccess(CallbackStatus status, String loginTag) {
			BDebug.print("login success:" + status + ", loginTag=" + loginTag);
			loginComplete(loginTag, status);
		}
	
		@Override
		public void onLogoutFailed(CallbackStatus status, String loginTag) {
			BDebug.print("logout failed:" + status + ", loginTag:" + loginTag);
		}
	
		@Override
		public void onLogoutSuccess(CallbackStatus status, String loginTag) {
			BDebug.print("logout success:" + status + ", loginTag:" + loginTag);
			logoutComplete();
		}
	
		@Override
		public void onSDKLogout(CallbackStatus status, String loginTag) {
			BDebug.print("SDK logout request:" + status + ", loginTag:" + loginTag);
			// An SDK-initiated logout request is answered by issuing the logout from this
			// activity.
			GodSDKAccount.getInstance().requestLogout(mActivity);
		}
		
		@Override
		public void onSDKLogoutFailed(CallbackStatus status, String loginTag) {
			BDebug.print("SDK logout failed:" + status + ", loginTag:" + loginTag);
		}
	
		@Override
		public void onSDKLogoutSuccess(CallbackStatus status, String loginTag) {
			BDebug.print("SDK logout success:" + status + ", loginTag:" + loginTag);
			logoutComplete();
		}
	
		@Override
		public void onSDKSwitchAccount(CallbackStatus status, String loginTag) {
			BDebug.print("SDK switch account request:" + status + ", loginTag:" + loginTag);
			// An SDK-initiated switch request is answered by issuing the switch from this
			// activity.
			GodSDKAccount.getInstance().requestSwitchAccount(mActivity);
		}
	
		@Override
		public void onSDKSwitchAccountFailed(CallbackStatus status, String loginTag) {
			BDebug.print("SDK switch account failed:" + status + ", loginTag:" + loginTag);
		}
	
		@Override
		public void onSDKSwitchAccountSuccess(CallbackStatus status, String loginTag) {
			BDebug.print("SDK switch account success:" + status + ",  loginTag:" + loginTag);
			loginComplete(loginTag, status);
		}
	
		@Override
		public void onSwitchAccountFailed(CallbackStatus status, String loginTag) {
			BDebug.print("switch account failed:" + status + ", loginTag:" + loginTag);
		}
	
		@Override
		public void onSwitchAccountSuccess(CallbackStatus status, String loginTag) {
			BDebug.print("switch account success:" + status + ",  loginTag:" + loginTag);
			loginComplete(loginTag, status);
		}
	};
	/**
	 * Builds the user-info JSON for the tag and status and sends its string form to the same
	 * handler that receives the single-digit codes "0", "1" and "2".
	 */
	private void loginComplete(String loginTag, CallbackStatus status) {
		JSONObject result = LanveriaUtils.getUserInfo(mActivity, loginTag, status);
		String userData = result.toString();
		BDebug.print(loginTag + " Info:" + userData);
		
		
		UnityPlayer.UnitySendMessage("ExtendCallback", "onLoginGodSDKHandler", userData);
	}
	private void loginFailed() {
		// Code "1" on onLoginGodSDKHandler means login failed; "0" (no default login) and "2"
		// (logged out) share this handler.
		UnityPlayer.UnitySendMessage("ExtendCallback", "onLoginGodSDKHandler", "1");
	}
	private void logoutComplete() {
		UnityPlayer.UnitySendMessage("ExtendCallback", "onLoginGodSDKHandler", "2");
	}
	/* 退出游戏 */
	private boolean mShouldDestroyAndKillProcess = false;
	
	/**
	 * IAP listener
	 */
	private IAPListener mIAPListener = new IAPListener() {
		// Payment results go to onPaymentHandler as "3" for failure and "1" for success; pmode is
		// only logged.
		@Override
		public void onPayFailed(CallbackStatus status, String pmode) {
			BDebug.print("支付失败 pmode = " + pmode + "status:" + status);
			UnityPlayer.UnitySendMessage("ExtendCallback", "onPaymentHandler", "3");
		}
		
		@Override
		public void onPaySuccess(CallbackStatus status, String pmode) {
			BDebug.print("支付成功 pmode = " + pmode + "status:" + status);
			UnityPlayer.UnitySendMessage("ExtendCallback", "onPaymentHandler", "1");
		}
	};
	
	/**
	 * Push listener
	 */
	private PushListener mPushListener = new DefaultPushListener() {
		// All tag and alias results are ignored; any other push callbacks keep the
		// DefaultPushListener behaviour.
		@Override
		public void onSetTagsFailed(CallbackStatus status, String jsonResult) {}
	
		@Override
		public void onSetTagsSuccess(CallbackStatus status, String jsonResult) {}

		@Override
		public void onRemoveTagsFailed(CallbackStatus status, String jsonResult) {
		}

		@Override
		public void onRemoveTagsSuccess(CallbackStatus status,
				String jsonResult) {
		}

		@Override
		public void onRemoveAliasFailed(CallbackStatus status, String jsonResult) {
		}

		@Override
		public void onRemoveAliasSuccess(CallbackStatus status,
				String jsonResult) {
		}

		@Override
		public void onAddAliasFailed(CallbackStatus status, String jsonResult) {
		}

		@Override
		public void onAddAliasSuccess(CallbackStatus status, String jsonResult) {
		}
	};
	
	/**
	 * Ads listener
	 */
	private AdsListener mAdsListener =  new AdsListener() {
		
		// Ad callbacks are only logged and never reach the game.
		@Override
		public void onCallBack(CallbackStatus status, String info) {
			BDebug.print("adsChannel =" + info +", status" + status);
		}
	};
	
	/**
	 * Listeners are registered on five modules and debug mode is enabled on all six before initSDK
	 * runs; the quit and float-view flags are read only after it.
	 */
	public void init(){
		// /////////////////Setting listeners in this module /////////////////
		
		GodSDK.getInstance().setSDKListener(mSDKListener);
		GodSDKAccount.getInstance().setAccountListener(mAccountListener);
		GodSDKIAP.getInstance().setIAPListener(mIAPListener);
		GodSDKPush.getInstance().setPushListener(mPushListener);
		GodSDKAds.getInstance().setAdsListener(mAdsListener);
		
		// /////////////////Debug Mode/////////////////////////////////////
		
		GodSDK.getInstance().setDebugMode(true);
		GodSDKAccount.getInstance().setDebugMode(true);
		GodSDKIAP.getInstance().setDebugMode(true);
		GodSDKPush.getInstance().setDebugMode(true);
		GodSDKAds.getInstance().setDebugMode(true);
		GodSDKAnalytics.getInstance().setDebugMode(true);
		
		// ////////////////Initial sdk module ///////////////////////////////////
		
		boolean SDKEnable = GodSDK.getInstance().initSDK(mActivity, new
				GodSDK.IGodSDKIterator<Integer>() {
					// Supplies an integer sequence to initSDK. Because next increments before
					// returning, it yields 200001 through 200100, which is 100 values, and hasNext
					// turns false once i reaches 200100.
					private int i = 200000;
					private final int end = 200100;

					@Override
					public boolean hasNext() {
						return i<end;
					}

					@Override
					public Integer next() {
						i++;
						return  i;
					}
				});
		
		mIsQuitRequired = GodSDK.getInstance().isQuitRequired();
		mIsFloatViewRequired = GodSDKAccount.getInstance().isFloatViewRequired();
		
		// The init result is only logged; the rest of init runs even when SDKEnable is false.
		BDebug.print("godsdk init:" + SDKEnable);
		// ///////////////// Analytics config//////////////////////
		GodSDKAnalytics.getInstance().setSessionContinueMillis(30 * 1000);
		// The session window set just above is 30 * 1000 = 30000 ms.
		GodSDKAnalytics.getInstance().setCatchUncaughtExceptions(mActivity, true);
		
		GodSDKPush.getInstance().turnOnPush(mActivity);
	}
	
	/**
	 * Acts only after onQuitSuccess: it reports the kill to analytics, releases the SDK, then ends
	 * the process. A normal destroy leaves the SDK untouched.
	 */
	public void onDestroy(){
		if (mShouldDestroyAndKillProcess) {
			GodSDKAnalytics.getInstance().onKillProcess(mActivity);
			
			GodSDK.getInstance().release(mActivity);
			Process.killProcess(Process.myPid());
		}
	}
	
	/**
	 * Paired with onPause: the float view is shown and the analytics session resumed, and the
	 * float-view step is skipped unless init found it required.
	 */
	public void onResume(){
		onFloatView(true);
		GodSDKAnalytics.getInstance().onResumeSession(mActivity);
	}
	public void onPause(){
		onFloatView(false);
		GodSDKAnalytics.getInstance().onPauseSession(mActivity);
	}
	
	private void onFloatView(boolean show) {
		if (mIsFloatViewRequired){
			if (show) {
				GodSDKAccount.getInstance().showFloatView(mActivity);
			} else {
				GodSDKAccount.getInstance().hideFloatView(mActivity);
			}
		}
	}
	
	/**
	 * Does nothing unless the SDK reported quit as required; a confirmed quit then arrives as
	 * onQuitSuccess.
	 */
	public void onBackPressed(){
		if (mIsQuitRequired) {
			GodSDK.getInstance().quit(mActivity);
		}
	}
	
	/**
	 * Runs on the UI thread. A non-empty jsonString must be a JSON object, and each top-level
	 * value is flattened with toString, so {"lv":5,"vip":true} becomes lv=5 and vip=true. If
	 * parsing fails, the event is dropped and only the error is logged. A null or empty string
	 * sends the event without attributes.
	 */
	public void analyticsEvent(final String  eventId , final String jsonString){
		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				BDebug.print("Analytics Event: eventId = " + eventId + ", json=" + jsonString);
				if (jsonString != null && !jsonString.isEmpty()) {
					Map<String, String> attributes = new HashMap<String, String>();
					try {
						JSONObject attributesJson = new JSONObject(jsonString);
						@SuppressWarnings("unchecked")
						Iterator<String> jsonKeys = attributesJson.keys();
						while(jsonKeys.hasNext()) {
							String key = jsonKeys.next();
							attributes.put(key, attributesJson.get(key).toString());
						}
						GodSDKAnalytics.getInstance().onEvent(mActivity, eventId, attributes);
					} catch(JSONException e) {
						BDebug.print("Analytics Event Error:" + e.getMessage());
					}
				} else {
					GodSDKAnalytics.getInstance().onEvent(mActivity, eventId);
				}
			}
		});
	}
	
	/**
	 * Does nothing if the SDK does not support switching; any result comes back through the
	 * account listener.
	 */
	public void switchAccount() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {

				if (GodSDKAccount.getInstance().isSupportSwitchAccount()) {
					GodSDKAccount.getInstance().requestSwitchAccount(mActivity);
				}
			}
		});
	}

	/**
	 * When there is no default login tag, or the tag is the one excluded here, the game receives
	 * code "0"; otherwise the default login starts.
	 */
	public void login() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				String defaultLogin = GodSDKAccount.getInstance().getDefaultLoginTag();
				
				if (!LanveriaUtils.isNullOrEmpty(defaultLogin) && !"weixin".equals(defaultLogin)) {
					BDebug.print("default login target:" + defaultLogin);
					GodSDKAccount.getInstance().requestLogin(mActivity);
				} else {
					BDebug.print("no login in godsdk");
					UnityPlayer.UnitySendMessage("ExtendCallback", "onLoginGodSDKHandler", "0");
				}
			}
		});
	}
	
	/**
	 * Only tags the SDK lists as supported are attempted. If the set is null or lacks the target,
	 * the call only logs and the game receives no callback.
	 */
	public void login(final String target) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Set<String> tags = GodSDKAccount.getInstance().getSupportLoginTags();
				if (tags != null && tags.contains(target)) {
					BDebug.print("call target login:" + target);
					GodSDKAccount.getInstance().requestLogin(mActivity, target);
				} else {
					BDebug.print(tags + " not support target login: " + target);
				}
			}
		});
	}
	
	/**
	 * Logs out only if the SDK supports it; a success reaches the game as code "2".
	 */
	public void logout() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (GodSDKAccount.getInstance().isSupportLogout()) {
					GodSDKAccount.getInstance().requestLogout(mActivity);
				}
			}
		});
	}
}
