package com.lanveria.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.lanveria.billiards.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebHelperTest {

	@Before
	public void forgetEarlierHost() throws Exception {
		Field instance = WebHelper.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private WebActivity openWith(Runnable open) {
		open.run();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, started);
		return controller.setup().get();
	}

	@Test
	public void openPolicyShowsItsPageAndCloseStepsBackThenFinishes() {
		Activity host = Robolectric.setupActivity(Activity.class);
		WebActivity web = openWith(() -> WebHelper.getWebHelper(host).openPolicy());
		WebView view = web.findViewById(R.id.webActivty);
		assertEquals("http://www.company.example/PrivacyPolicy1.html", shadowOf(view).getLastLoadedUrl());

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(view).getDownloadListener().onDownloadStart("nothing://x.example/a.bin", "", "", "application/x-none", 1);
		assertFalse("a download no app can view is dropped", web.isFinishing());

		shadowOf(view).pushEntryToHistory("http://www.company.example/PrivacyPolicy1.html");
		shadowOf(view).pushEntryToHistory("http://www.company.example/other.html");
		web.findViewById(R.id.btnClose).performClick();
		assertFalse(web.isFinishing());
		web.findViewById(R.id.btnClose).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void backWalksHistoryBeforeLeaving() {
		Activity host = Robolectric.setupActivity(Activity.class);
		WebActivity web = openWith(() -> WebHelper.getWebHelper(host).openWebAcivity("http://x.example/1"));
		WebView view = web.findViewById(R.id.webActivty);
		shadowOf(view).pushEntryToHistory("http://x.example/1");
		shadowOf(view).pushEntryToHistory("http://x.example/2");
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(web.isFinishing());
	}

	@Test
	public void webDialogShowsItsUrlAndClosesOnItsButton() {
		Activity host = Robolectric.setupActivity(Activity.class);
		WebDialog dialog = new WebDialog(host, "http://x.example/dialog");
		dialog.show();
		assertEquals(dialog, ShadowDialog.getLatestDialog());
		WebView view = dialog.findViewById(R.id.webActivty);
		assertEquals("http://x.example/dialog", shadowOf(view).getLastLoadedUrl());
		dialog.findViewById(R.id.btnClose).performClick();
		assertFalse(dialog.isShowing());
	}
}
