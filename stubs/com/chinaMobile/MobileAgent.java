// Stand-in for China Mobile's statistics SDK: it keeps what it is told and opens nothing.
package com.chinaMobile;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class MobileAgent {
	/** What the SDK was told, as "onResume:ActivityName", "onEvent:id" and so on. */
	public static final List<String> TOLD = new ArrayList<String>();

	public static void onResume(Activity activity) {
		TOLD.add("onResume:" + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		TOLD.add("onPause:" + activity.getClass().getSimpleName());
	}

	public static void onEvent(Activity activity, String eventId) {
		TOLD.add("onEvent:" + eventId);
	}

	public static void openFeedbackDialog(Activity activity) {
		TOLD.add("openFeedbackDialog");
	}
}
