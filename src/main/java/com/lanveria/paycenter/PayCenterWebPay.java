/*
 * Keeps at most one pay center WebView. openPayCenterWebPay makes it on first use and later
 * reloads it with a new query. exitPayWeb, fed by the back key, steps back through the page
 * history before it removes the view.
 */
package com.lanveria.paycenter;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the pay center page over the game, in a WebView added to the activity's content.
 */
public class PayCenterWebPay {
	private final String Url_PayCenter = "http://www.company.example/paycenter/index.php";
	private Activity _activity;
	private WebView payWeb;

	public PayCenterWebPay(Activity activity) {
		_activity = activity;
	}

	/** params is the query the pay center reads, for example "mid=1&sid=2". */
	public void openPayCenterWebPay(String params) {
		if (payWeb == null) {
			payWeb = new WebView(_activity);
			WebSettings settings = payWeb.getSettings();
			settings.setJavaScriptEnabled(true);
			payWeb.setWebViewClient(new WebViewClient());
			_activity.addContentView(payWeb, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// params is appended as given, with no encoding, so the caller must build a valid query.
		payWeb.loadUrl(Url_PayCenter + "?" + params);
		payWeb.requestFocus();
	}

	/**
	 * A back key while the page shows steps back through its history and is handled here (true);
	 * with no history left the page closes and the key is not handled (false).
	 */
	public boolean exitPayWeb() {
		if (payWeb == null) {
			return false;
		}
		if (payWeb.canGoBack()) {
			payWeb.goBack();
			return true;
		}
		((ViewGroup) payWeb.getParent()).removeView(payWeb);
		payWeb.destroy();
		payWeb = null;
		return false;
	}
}
