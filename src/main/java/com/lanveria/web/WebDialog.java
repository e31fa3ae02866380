/*
 * Shows a web page in a dialog with no title bar that stays open when the user touches outside it.
 * The constructor stores the URL. onCreate inflates the layout and sets up the WebView through
 * initwebActivity, which then loads that URL. Finally it wires the close button to onClick, which
 * dismisses the dialog.
 */
package com.lanveria.web;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.lanveria.billiards.R;

public class WebDialog extends Dialog implements View.OnClickListener {
	private WebView webActivity;
	private Button btnClose;
	private String activityUrl = "http://www.game-maker.example";
	
	public WebDialog(Context context, String url) {
		super(context);
		// The URL is only stored here; it is fetched when onCreate runs initwebActivity.
		activityUrl = url;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.web_activity);
		// initwebActivity dereferences this field, so the lookup has to come first.
		webActivity = (WebView) findViewById(R.id.webActivty);
		initwebActivity();
		btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(this);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initwebActivity() {
		WebSettings settings = webActivity.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setLoadWithOverviewMode(true); 
		settings.setSupportZoom(true);  
		// Zero is fully transparent ARGB, so the dialog background shows behind the page.
		webActivity.setBackgroundColor(0); 
		webActivity.setWebChromeClient(new WebChromeClient());
		webActivity.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	Log.d("Override url", "url:"+url);
	            view.loadUrl(url);
	            return true;
	        }
	        @Override  
            public void onPageFinished(WebView view, String url) {  
                super.onPageFinished(view, url);
            }
            @Override  
            public void onPageStarted(WebView view, String url, Bitmap favicon) {  
                super.onPageStarted(view, url, favicon);  
            }  
        });
		webActivity.loadUrl(activityUrl);
		webActivity.requestFocus();
	}

	@Override
	public void onClick(View v) {
		// The id check makes only the close button dismiss the dialog.
		if(v.getId() == R.id.btnClose) {
			this.dismiss();
		}
	}
}
