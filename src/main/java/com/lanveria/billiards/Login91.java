/*
 * Wraps the NdCommplatform SDK singleton. init stores the activity, configures the app info and
 * orientation, and starts a version-update check whose callback reports the outcome as toasts.
 * Account switch, logout and portrait lookup pass straight to the SDK. A successful login and each
 * portrait result are packed as JSON and sent to the Unity object "NdInterface". init must run
 * first, because the callback and the SDK calls depend on it.
 */
package com.lanveria.billiards;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdAppInfo;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class Login91 {
	// 账户入口
	private final int sAppId = 0;
	// 账户入口密钥
	private final String sAppKey = "YOUR_91_APP_KEY";
	/**
	 * Set only by init. While it is null, every toast is skipped.
	 */
	private Activity sContext;
	
	public void init(Activity context){
		sContext = context;
		NdAppInfo appInfo = new NdAppInfo();
		appInfo.setAppId(sAppId);
		appInfo.setAppKey(sAppKey);
		appInfo.setCtx(context);
		NdCommplatform.getInstance().initial(0, appInfo);
		NdCommplatform.getInstance().ndSetScreenOrientation(1);
		NdCommplatform.getInstance().ndAppVersionUpdate(context, versionUpdateCallback); 

	}
	/**
	 * A field initialiser runs at construction, so this listener already exists when init hands it
	 * to ndAppVersionUpdate.
	 */
	NdCallbackListener<Integer> versionUpdateCallback = new NdCallbackListener<Integer>()
	{
		@Override
		public void callback(int code, Integer result)
		{
			// code 0 means the check completed, and result picks the toast. Cases 5 and 6 show the
			// same text, and unknown values show nothing.
			if (code == 0)
			{
				switch (result)
				{
				case 1:
					if (sContext != null) {
						Toast.makeText(sContext, "未安装SD卡", Login.toastShowTime).show();
					}

					break;
				case 2:
					if (sContext != null) {
						Toast.makeText(sContext, "取消强制更新博雅台球", Login.toastShowTime).show();
					}
					break;
				case 3:
					if (sContext != null) {
						Toast.makeText(sContext, "取消普通更新博雅台球", Login.toastShowTime).show();
					}
					break;
				case 4:
					if (sContext != null) {
						Toast.makeText(sContext, "新版本检测失败", Login.toastShowTime).show();
					}
					break;
				case 5:
					if (sContext != null) {
						Toast.makeText(sContext, "正在下载新版本博雅台球", Login.toastShowTime).show();
					}
					break;
				case 6:
					if (sContext != null) {
						Toast.makeText(sContext, "正在下载新版本博雅台球", Login.toastShowTime).show();
					}
					break;
				default:
					break;
				}
			} 
			else
			{
	            // Any nonzero code shows one generic network or server error toast, and result is
	            // ignored.
	            if (sContext != null) {
					Toast.makeText(sContext, "网络异常或者服务端出错", Login.toastShowTime).show();
				}
			}
		}
	};

	public void switchAccount91(Context context){
		NdCommplatform.getInstance().ndSwitchAccount(
				context,
				new NdMiscCallbackListener.OnLoginProcessListener() {
					@Override
					public void finishLoginProcess(int code) {
						// Only code 0 pushes user info. Any other code sends Unity nothing.
						if (code == 0) {
							// 登陆成功
							setUserInfoHandler();
						}
					}
				});

	}
	public void loginout(Context context){
		NdCommplatform.getInstance().ndLogout(
				1, context);
	}
	public void getPortrait(Context context,String uin,String checkSum){
		// The string the SDK passes to the callback is forwarded as portraitPath whatever the
		// code, and code itself is never checked.
		NdCommplatform.getInstance().ndGetPortraitPath(uin,
				2, checkSum, context,
				new NdCallbackListener<String>() {
					@Override
					public void callback(int code, String checkSum) {
						setPortraitPath(checkSum);
					}
				});
	}
	/**
	 * Reads the login data back from the SDK after a switch succeeds and sends it as
	 * {"uin":…,"nickName":…,"checkSum":…}. A JSONException is swallowed, and whatever was already
	 * put is still sent.
	 */
	private void setUserInfoHandler() {
		String nickName = NdCommplatform.getInstance().getLoginNickName();
		String uin = NdCommplatform.getInstance().getLoginUin();
		String checkSum = NdCommplatform.getInstance().ndGetMyInfo()
				.getNdMyBaseInfo().getCheckSum();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uin", uin);
			jsonObject.put("nickName", nickName);
			jsonObject.put("checkSum", checkSum);
		} catch (JSONException e) {
		}
		UnityPlayer.UnitySendMessage("NdInterface", "OnNdLoginSuccess",
				jsonObject.toString());
	}


	/**
	 * Wraps the value as {"portraitPath": value} for the OnNdImageGet message.
	 */
	private void setPortraitPath(String checkSum) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("portraitPath", checkSum);
		} catch (JSONException e) {
		}

		UnityPlayer.UnitySendMessage("NdInterface", "OnNdImageGet",
				jsonObject.toString());
	}

}
