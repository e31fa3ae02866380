/*
 * Shows a register or login web page over the game and passes the player's sign-in data in the
 * page's query. setLoginData must succeed before an open, because the open appends the stored
 * fields as they are. One full-screen WebView is made on the first open, reused by later opens and
 * removed by close.
 */
package com.lanveria.connectboyaaid;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the Lanveria ID register (mode 1) or login (mode 2) page over the game, with the player's
 * login data.
 */
public class ConnectLanveriaID {
	private final String Url_Register = "http://www.company.example/lanveriaid/register.html";
	private final String Url_Login = "http://www.company.example/lanveriaid/login.html";
	private Activity _activity;
	private WebView idWeb;
	private String isLogin;
	private String bid;
	private String email;
	private String phone;

	public ConnectLanveriaID(Activity activity) {
		_activity = activity;
	}

	/**
	 * isLogin is "0" (not signed in) or "1" (signed in, which needs the bid); other data can't be
	 * used and is refused.
	 */
	public boolean setLoginData(String isLogin, String bid, String email, String phone) {
		// Accepted input is isLogin "0" with any bid, or "1" with a non-empty bid; for example
		// ("1", "", ...) or ("2", ...) return false and leave the earlier data in place.
		if (!"0".equals(isLogin) && !("1".equals(isLogin) && bid != null && bid.length() > 0)) {
			return false;
		}
		this.isLogin = isLogin;
		// Nulls become empty strings so that every query parameter carries a value.
		this.bid = bid == null ? "" : bid;
		this.email = email == null ? "" : email;
		this.phone = phone == null ? "" : phone;
		return true;
	}

	public void openConnectLanveriaIDWeb(int mode, String dataPath) {
		// Mode 1 picks the register page; every other mode, not only 2, picks the login page.
		String url = Uri.parse(mode == 1 ? Url_Register : Url_Login).buildUpon()
				.appendQueryParameter("isLogin", isLogin)
				.appendQueryParameter("bid", bid)
				.appendQueryParameter("email", email)
				.appendQueryParameter("phone", phone)
				.appendQueryParameter("dataPath", dataPath)
				.build().toString();
		if (idWeb == null) {
			idWeb = new WebView(_activity);
			idWeb.getSettings().setJavaScriptEnabled(true);
			idWeb.setWebViewClient(new WebViewClient());
			_activity.addContentView(idWeb, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		idWeb.loadUrl(url);
		idWeb.requestFocus();
	}

	public void close() {
		if (idWeb != null) {
			((ViewGroup) idWeb.getParent()).removeView(idWeb);
			idWeb.destroy();
			idWeb = null;
		}
	}
}
