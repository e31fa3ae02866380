/*
 * Finishes WeChat login and message sending when WeChat returns to the app. Wechat.handleIntent
 * passes the returned intent to onResp. For a login, the returned code goes to getAccessToken,
 * which trades it for a token and openid on a background thread; getUserInfo then fetches the
 * profile on another thread. Results go to the WechatAccount and WechatIAP singletons, not to this
 * activity, which finishes right after dispatching, so the network threads outlive it. doHttpGet
 * and convertStreamToString do the blocking GET that both steps share.
 */
package com.lanveria.billiards.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.core.Wechat;
import com.lanveria.godsdk.core.WechatAccount;
import com.lanveria.godsdk.core.WechatIAP;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements
		IWXAPIEventHandler {

	/** WeChat's API address; the system property "wechat.api.base" points it at another. */
	private static final String API_BASE_PROPERTY = "wechat.api.base";
	/**
	 * Request URLs are base plus path, so the base ends with a slash and the paths have none; an
	 * override set through the property must keep that trailing slash.
	 */
	private static final String API_BASE = "https://api.weixin.qq.com/";
	private static final String GET_TOKEN_URL = "sns/oauth2/access_token";
	private static final String GET_USERINFO_URL = "sns/userinfo";
	/**
	 * Timeouts in milliseconds: 15 s to connect, 20 s of silence while reading.
	 */
	private static final int CONN_TIMEOUT = 15 * 1000;
	private static final int SO_TIMEOUT = 20 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hands the launching intent to Wechat.handleIntent with this activity as its
		// IWXAPIEventHandler.
		Wechat.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the response now being handled
		// when the activity is reused.
		setIntent(intent);
		Wechat.handleIntent(intent, this);
	}

	// 微信回调
	@Override
	public void onResp(BaseResp resp) {
		GodSDK.getInstance().getDebugger().d("Wechat3.0 WXEntryActivity onResp resp.errCode="+resp.errCode);
		// Every type other than 1 is treated as a message-send result.
		if (resp.getType() == 1) { // 授权登录
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// The cast holds only for auth responses, which is why it sits inside the type
				// check.
				SendAuth.Resp sendResp = (SendAuth.Resp) resp;
				String code = sendResp.code;
				getAccessToken(code);
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED: // 发送被拒绝
				WechatAccount.getInstance().onLoginFailed(
						BaseResp.ErrCode.ERR_AUTH_DENIED, "发送被拒绝。");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消登陆
				WechatAccount.getInstance().onLoginFailed(
						BaseResp.ErrCode.ERR_USER_CANCEL, "用户取消登陆。");
				break;
			default:
				// Any other SDK code is collapsed to -1, so callers cannot tell those failures
				// apart.
				WechatAccount.getInstance().onLoginFailed(-1, "登陆失败。");
				break;
			}
		} else { // 发送消息
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				WechatIAP.onSendMsgSuccess();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED: // 发送被拒绝
				WechatIAP.onSendMsgFailed();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消
				WechatIAP.onSendMsgFailed();
				break;
			default:
				WechatIAP.onSendMsgFailed();
				break;
			}
		}

		// Runs on every path; for a successful login the token thread has already been started and
		// keeps working after the activity is gone.
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	// 获取access_token。
	private void getAccessToken(final String code) {
		// Runs off the main thread because doHttpGet blocks on the network.
		new Thread() {
			@Override
			public void run() {
				try {
					// The property is read on each call, so changing it affects the next request
					// without a restart.
					String url = System.getProperty(API_BASE_PROPERTY, API_BASE) + GET_TOKEN_URL + "?appid=" + Wechat.APPID
							+ "&secret=" + Wechat.APPSECRET + "&code=" + code
							+ "&grant_type=authorization_code";
					// Logs the path constant, not the full URL with its query.
					GodSDK.getInstance().getDebugger().d("Wechat getAccessToken url="+GET_TOKEN_URL);
					String result = doHttpGet(url);
					GodSDK.getInstance().getDebugger().d("Wechat getAccessToken result empty="+TextUtils.isEmpty(result));
					// doHttpGet returns an empty string for any non-200 status or missing body,
					// which lands here as -1.
					if (TextUtils.isEmpty(result)) {
						WechatAccount.getInstance().onLoginFailed(-1, "获取access_token失败！");
					} else {
						JSONObject json = new JSONObject(result);
						// A missing errcode reads as 0 and is treated as success.
						int errorCode = json.optInt("errcode", 0);
						GodSDK.getInstance().getDebugger().d(
								"WXEntryActivity getAccessToken errcode="+errorCode);
						if (errorCode == 0) {
							// getString throws if either field is absent, which the catch below
							// reports as -2.
							String accessToken = json.getString("access_token");
							String openId = json.getString("openid");
							url = System.getProperty(API_BASE_PROPERTY, API_BASE) + GET_USERINFO_URL + "?access_token="+ accessToken
									+ "&openid=" + openId;
							// Starts a second thread rather than continuing on this one.
							getUserInfo(url);
						} else {
							String errorMsg = json.optString("errmsg");
							WechatAccount.getInstance().onLoginFailed(
									errorCode, errorMsg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Parse errors, timeouts and other exceptions all end here with code -2.
					WechatAccount.getInstance().onLoginFailed(-2, "获取access_token异常！");
				}
			}
		}.start();
	}

	// 获取用户信息
	private void getUserInfo(final String url) {
		new Thread() {
			@Override
			public void run() {
				try {
					GodSDK.getInstance().getDebugger().d("Wechat getUserInfo url="+GET_USERINFO_URL);
					String result = doHttpGet(url);
					GodSDK.getInstance().getDebugger().d("Wechat getUserInfo result="+result);
					if (TextUtils.isEmpty(result)) {
						WechatAccount.getInstance().onLoginFailed(-1, "获取用户信息失败！");
						WechatAccount.getInstance().setStrLoginInfo("");
					} else {
						JSONObject json = new JSONObject(result);
						int errorCode = json.optInt("errcode", 0);
						GodSDK.getInstance().getDebugger().d(
								"WXEntryActivity getUserInfo errcode="+errorCode);
						// The raw reply is stored before errcode is checked, so an error reply is
						// kept as login info too; only an empty reply or an exception clears it.
						WechatAccount.getInstance().setStrLoginInfo(result);
						if (errorCode == 0) {			
							// The callback receives the raw JSON text, not a parsed object.
							WechatAccount.getInstance().onLoginSuccess(result);
						} else {
							String errorMsg = json.optString("errmsg");
							WechatAccount.getInstance().onLoginFailed(
									errorCode, errorMsg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					WechatAccount.getInstance().setStrLoginInfo("");
					WechatAccount.getInstance().onLoginFailed(-2, "获取用户信息异常！");
				}
			}
		}.start();
	}

	/**
	 * Builds a fresh client for each request and shuts its connection manager down after reading.
	 */
	private String doHttpGet(final String url)
			throws ClientProtocolException, IOException {
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParams, CONN_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		// 屏蔽掉重定向
		HttpClientParams.setRedirecting(httpParams, false);
		HttpGet httpGet = new HttpGet(url);
		httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded");
		httpGet.setHeader("Charset", "UTF-8");
		HttpResponse httpResponse = httpClient.execute(httpGet);
		String ret = "";
		if (httpResponse != null) {
			// Only exactly 200 yields a body; with redirects switched off, a 3xx reply is not
			// followed and also ends as an empty string.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();

				if (httpEntity != null) {
					InputStream inputStream = httpEntity.getContent();
					if (inputStream != null) {
						ret = convertStreamToString(inputStream);
					}

				}
			}
		}
		httpClient.getConnectionManager().shutdown();
		return ret;
	}

	/**
	 * readLine drops line breaks, so a multi-line body comes back joined into one line, decoded
	 * with the platform default charset; on a read error the text gathered so far is returned. The
	 * stream is closed in every case.
	 */
	private String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
