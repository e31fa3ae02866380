/*
 * Shows the page whose address arrives in the intent extra "activityUrl" in a WebView with
 * JavaScript on, keeping every followed link inside the same view. A progress dialog is shown when
 * a page starts and hidden when it finishes. The close button and the back or escape key step back
 * through the WebView history first, and finish the activity only when there is no earlier page.
 */
package com.lanveria.web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanveria.billiards.R;

public class WebActivity extends Activity implements
		android.view.View.OnClickListener {

	private WebView activityView;
	private String activityUrl;
	private ProgressDialog progressDlg;//进度框

	private void initActivityView() {
		WebSettings webSettings = activityView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);

		activityView.setWebChromeClient(new WebChromeClient());
		activityView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// hide keeps the dialog for the next page; it is dismissed only in onDestroy.
				progressDlg.hide();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressDlg.show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("Override url", "url:" + url);
				// Loading the link here and returning true keeps navigation in this view instead
				// of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		activityView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are not handled in the page; the URL goes to whatever app views it, and
				// is dropped when no app can.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		// Loading starts only after the clients are set, so the first page also triggers
		// onPageStarted and shows the dialog.
		activityView.loadUrl(activityUrl);
		activityView.requestFocus();
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnClose) {
			if (activityView.canGoBack()) {
				activityView.goBack();
			} else {
				this.finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web_activity);
		activityView = (WebView) this.findViewById(R.id.webActivty);
		findViewById(R.id.btnClose).setOnClickListener(this);

		// 初始化进度框
		progressDlg = new ProgressDialog(this);
		// Requested while the dialog is built, before it is first shown.
		progressDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDlg.setCanceledOnTouchOutside(true);
		progressDlg.setMessage("loading..."); 

		// getExtras returns null when the intent carries no extras, so callers must supply
		// activityUrl, as WebHelper.openWebAcivity does.
		Bundle bd = getIntent().getExtras();
		activityUrl = bd.getString("activityUrl");
		initActivityView();
	}

	@Override
	protected void onDestroy() {
		activityView.removeAllViews();
		activityView.destroy();
		// 关闭网页时，取消进度条显示
		progressDlg.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandled = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) && activityView.canGoBack()) {
			activityView.goBack();
			bHandled = true;
		} else {
			bHandled = super.onKeyDown(keyCode, event);
		} 
		return bHandled;
	}
}
