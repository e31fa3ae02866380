/*
 * Runs QQ login for a Unity game and reports the result through UnityPlayer. init stores the
 * activity and creates the Tencent instance, so it must be called before the other methods, which
 * dereference mTencent. After a successful login, an async request fetches get_simple_userinfo.
 * That JSON, with the openid added as "uin", goes to the Unity object "NdInterface". Failures
 * reported by either listener end in a toast shown through showResult.
 */
package com.tencent.QQ;

import android.app.Activity;
import android.widget.Toast;

import com.lanveria.billiards.Login;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTencentQQMain {
	
	private final String QQ_AppId = "YOUR_QQ_APP_ID";
	
	private final String QQ_SCOPE = "get_simple_userinfo";
	private Tencent mTencent;
	private Activity sContext;
	
	public MyTencentQQMain()
	{
	}
	
	public void init(Activity activity)
	{
		sContext = activity;
		mTencent = Tencent.createInstance(QQ_AppId, activity);
	}
	
	public void LoginQQ(Activity context)
	{
		// Acts as a toggle: with no valid session it starts login, and with a valid one it logs
		// out rather than fetching user info again.
		if (!mTencent.isSessionValid())
		{
			// Only doComplete is overridden, so only a successful login leads to the user-info
			// request; cancelling does nothing.
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					getUserInfoInQQ(context);
				}
			};
			mTencent.login(context, QQ_SCOPE, listener);
		}
		else
		{
			mTencent.logout(context);
		}
	}
	
	public void LoginoutQQ(Activity context)
	{
		mTencent.logout(context);
	}
	
	private boolean ready(Activity context) {
		// Requires an openid as well as a valid session, because the openid is sent to Unity as
		// "uin".
		boolean ready = mTencent.isSessionValid() && mTencent.getOpenId() != null;
		if (!ready)
			Toast.makeText(context, "请注销后,重新登陆", Toast.LENGTH_SHORT).show();
		return ready;
	}
	
	private void getUserInfoInQQ(final Activity context)
	{
		if (!ready(context))
			return;
		mTencent.requestAsync("user/get_simple_userinfo", null,
				"GET", new BaseApiListener() {
					protected void doComplete(JSONObject response, Object state) {
						try {
							// If put throws, the catch does nothing and the response is still
							// sent, just without "uin".
							response.put("uin", mTencent.getOpenId());
						} catch (JSONException e) {
						}
						// The Unity side gets the whole response as a JSON string through its
						// OnQQLoginSuccess method.
						UnityPlayer.UnitySendMessage("NdInterface", "OnQQLoginSuccess", response.toString());
					}
				}, null);
	}
	/**
	 * onComplete hands off to an empty doComplete, so subclasses override only the success path;
	 * errors go to showResult and cancel is ignored.
	 */
	private class BaseUiListener implements IUiListener {

		public void onComplete(JSONObject response) {
			doComplete(response);
		}

		protected void doComplete(JSONObject values) {

		}

		public void onError(UiError e) {
			showResult("onError:", "code:" + e.errorCode + ", msg:"
					+ e.errorMessage + ", detail:" + e.errorDetail);
		}

		public void onCancel() {
			
		}

	}
	
	/**
	 * Each failure callback routes to showResult, and the state argument is ignored; success is
	 * left to subclasses through doComplete.
	 */
	private class BaseApiListener implements IRequestListener {

		protected void doComplete(JSONObject response, Object state) {

		}

		public void onComplete(final JSONObject response, final Object state) {
			doComplete(response, state);
		}

		public void onIOException(final IOException e, final Object state) {
			showResult("IRequestListener.onIOException:", e.getMessage());
		}

		public void onMalformedURLException(final MalformedURLException e, final Object state) {
			showResult("IRequestListener.onMalformedURLException", e.toString());
		}

		public void onJSONException(final JSONException e, final Object state) {
			showResult("IRequestListener.onJSONException:", e.getMessage());
		}

		public void onConnectTimeoutException(ConnectTimeoutException e, Object state) {
			showResult("IRequestListener.onConnectTimeoutException:", e.getMessage());
		}

		public void onSocketTimeoutException(SocketTimeoutException e, Object state) {
			showResult("IRequestListener.SocketTimeoutException:", e.getMessage());
		}

		public void onUnknowException(Exception e, Object state) {
			showResult("IRequestListener.onUnknowException:", e.getMessage());
		}

		public void onHttpStatusException(HttpStatusException e, Object state) {
			showResult("IRequestListener.HttpStatusException:", e.getMessage());
		}

		public void onNetworkUnavailableException(final NetworkUnavailableException e, final Object state) {
			showResult("IRequestListener.onNetworkUnavailableException:",
					 e.getMessage());
		}
	}
	
	// Shows a generic connection error on the UI thread, since request callbacks come from a
	// worker thread; the details passed in are not displayed.
	private void showResult(final String base, final String msg) {
		// Skips the toast when init has not run, because sContext is still null then.
		if(sContext != null)
			sContext.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(sContext, "与QQ连接出错,请重试", Login.toastShowTime).show();
				}
			});
	}
	
}
