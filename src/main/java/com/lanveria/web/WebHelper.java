/*
 * Opens WebActivity on the privacy policy page, the terms of service page or any given address,
 * passing it as the "activityUrl" extra.
 */
package com.lanveria.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WebHelper {
	private final String Url_Policy = "http://www.company.example/PrivacyPolicy1.html";
	private final String Url_Service = "http://www.company.example/termsofservice1.html";
	static private WebHelper _instance = null;
	private Activity _activity;

	private WebHelper(Activity activity) {
		_activity = activity;
	}

	/**
	 * Returns one shared instance. The Activity from the first call is kept and later arguments
	 * are ignored.
	 */
	public static WebHelper getWebHelper(Activity activity) {
		if (_instance == null) {
			synchronized (WebHelper.class) {
				_instance = new WebHelper(activity);
			}
		}
		return _instance;
	}

	public void openPolicy() {
		openWebAcivity(Url_Policy);
	}

	public void openService() {
		openWebAcivity(Url_Service);
	}

	public void openWebAcivity(String sUrl) {
		Intent intent = new Intent(_activity, WebActivity.class);
		Bundle bd = new Bundle();
		bd.putString("activityUrl", sUrl);
		intent.putExtras(bd);
		_activity.startActivity(intent);
	}
}
