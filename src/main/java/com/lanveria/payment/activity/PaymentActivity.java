/*
 * Opens one web pay page full screen. The Intent's "address" is loaded into the layout's WebView
 * with JavaScript on, and the WebViewClient keeps links inside this view.
 */
package com.lanveria.payment.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanveria.payment.R;

/**
 * A web pay method: shows "address" in a WebView, in portrait when "orientation" is "1", else in
 * landscape.
 */
public class PaymentActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any value other than "1", or no extra at all, gives landscape.
		setRequestedOrientation("1".equals(getIntent().getStringExtra("orientation"))
				? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_payment);
		WebView webView = (WebView) findViewById(R.id.rootContent);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("address"));
	}
}
