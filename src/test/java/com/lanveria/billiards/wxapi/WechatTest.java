/*
 * Drives the game's WeChat login, pay and share flows under Robolectric. Each test makes the game
 * send a request, reads the intent started for the package com.tencent.mm, then plays back
 * WeChat's answer by building WXEntryActivity or WXPayEntryActivity from an intent carrying
 * wx_type and wx_errCode. Login and pay outcomes are read as messages sent to Unity through
 * TestSupport, and share outcomes through a SpecialMethodListener. Before each test the shared
 * singletons are reset, the game is set up and a WechatApiServer is started whose base URL is
 * published in the wechat.api.base system property.
 */
package com.lanveria.billiards.wxapi;

import static com.lanveria.TestSupport.lastUnityMessage;
import static com.lanveria.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.lanveria.TestSupport;
import com.lanveria.billiards.LanveriaPool;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.GodSDKIAP;
import com.lanveria.godsdk.core.Wechat;
import com.lanveria.godsdk.core.WechatAccount;
import com.lanveria.godsdk.core.WechatIAP;
import com.tencent.mm.sdk.server.WechatApiServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WechatTest {
	/**
	 * Kept so a test can pause and resume the game with a payment still outstanding.
	 */
	private ActivityController<LanveriaPool> controller;
	private LanveriaPool game;
	private WechatApiServer server;

	@Before
	public void launch() throws Exception {
		// Runs before the activity is built, so the game set up below starts from whatever
		// TestSupport resets rather than from an earlier test's state.
		TestSupport.forgetSingletons();
		// The flag is static and outlives a test, so it is put back to false each time.
		Wechat.isUserCancel = false;
		controller = Robolectric.buildActivity(LanveriaPool.class).setup();
		game = controller.get();
		server = WechatApiServer.start(Wechat.APPID, Wechat.APPSECRET);
		// The property is set only after the server is up. The @After clears it before stopping
		// the server, so a later test never sees a URL for a stopped server.
		System.setProperty("wechat.api.base", server.baseUrl());
	}

	@After
	public void stopServer() {
		System.clearProperty("wechat.api.base");
		server.stop();
	}

	/**
	 * Registers a package named com.tencent.mm with Robolectric's package manager so the game
	 * finds WeChat installed. loginWithoutWechatAnswersOne leaves this out on purpose.
	 */
	private void installWechat() {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.versionCode = 570425345;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
	}

	/** The request the WeChat stand-in handed to the WeChat app. */
	private Intent sentToWechat() {
		// Takes the next intent the application started, removing it from the queue. If nothing
		// was started, sent is null and the package check throws.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getPackage());
		return sent;
	}

	/** WeChat's answer, as the WeChat app starts the game's wxapi activity with it. */
	private static Intent answer(int type, int errCode) {
		// The tests use type 1 for login, 5 for pay and 2 for share, with 0 as the success
		// errCode.
		return new Intent().putExtra("wx_type", type).putExtra("wx_errCode", errCode);
	}

	/**
	 * Polls the latest Unity message up to 200 times, 50 ms apart (about ten seconds). It returns
	 * the text after the first ": ", so "ExtendCallback.onLoginGodSDKHandler: 1" yields "1". It
	 * returns null on timeout, which makes the caller's assertEquals fail. A match is taken at
	 * once, so an earlier step's answer that is still the latest message would be returned again.
	 */
	private static String waitForLoginAnswer() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			String message = lastUnityMessage();
			if (message != null && message.startsWith("ExtendCallback.onLoginGodSDKHandler")) {
				return message.substring(message.indexOf(": ") + 2);
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void loginWithoutWechatAnswersOne() throws Exception {
		// WeChat is not installed here, so the login fails with "1" without any request being
		// sent.
		game.getGodSDKHelper().login("weixin");
		assertEquals("1", waitForLoginAnswer());
	}

	@Test
	public void loginGoesToWechatAndItsAnswersReachUnity() throws Exception {
		installWechat();
		game.getGodSDKHelper().login("weixin");
		unityMessages();
		Intent auth = sentToWechat();
		assertEquals(1, auth.getIntExtra("wx_type", 0));
		assertEquals("snsapi_userinfo", auth.getStringExtra("wx_scope"));

		// errCode -4 is a refusal: the entry activity finishes itself and Unity hears "1".
		WXEntryActivity denied = Robolectric.buildActivity(WXEntryActivity.class, answer(1, -4)).setup().get();
		assertTrue(denied.isFinishing());
		assertEquals("1", waitForLoginAnswer());

		ShadowLog.clear();
		Robolectric.buildActivity(WXEntryActivity.class, answer(1, 0).putExtra("wx_code", "c1")).setup();
		assertEquals("a code the server doesn't know", "1", waitForLoginAnswer());

		// Only after the code c2 is registered does the login succeed. Unity then gets JSON whose
		// id, username, usersex and userphoto come from the openid, nickname, sex and picture
		// given here.
		server.addUser("c2", "o1", "Ann", 1, "http://img.example/a.png");
		ShadowLog.clear();
		Robolectric.buildActivity(WXEntryActivity.class, answer(1, 0).putExtra("wx_code", "c2")).setup();
		JSONObject user = new JSONObject(waitForLoginAnswer());
		assertEquals("o1", user.getString("id"));
		assertEquals("Ann", user.getString("username"));
		assertEquals(1, user.getInt("usersex"));
		assertEquals("http://img.example/a.png", user.getString("userphoto"));

		ShadowLog.clear();
		// Calls the success path directly with text that is not JSON; with no openid to read, the
		// answer is "1".
		WechatAccount.getInstance().onLoginSuccess("not json");
		assertEquals("an answer without an openid", "1", waitForLoginAnswer());
	}

	/**
	 * Holds every field the WeChat pay request needs, under pmode "431"; pre1 is what the test
	 * expects in wx_prepayId.
	 */
	private static String payJson() throws Exception {
		return new JSONObject().put("pmode", "431").put("partnerId", "p").put("prepayId", "pre1")
				.put("nonceStr", "n").put("timeStamp", "1").put("packageValue", "Sign=WXPay")
				.put("sign", "s").put("extData", "e").toString();
	}

	@Test
	public void payGoesToWechatAndItsAnswerReachesUnity() throws Exception {
		installWechat();
		GodSDKIAP.getInstance().requestPay(game, payJson());
		Intent pay = sentToWechat();
		assertEquals(5, pay.getIntExtra("wx_type", 0));
		assertEquals("pre1", pay.getStringExtra("wx_prepayId"));
		// errCode 0 gives onPaymentHandler 1, and errCode -2 below gives 3.
		Robolectric.buildActivity(WXPayEntryActivity.class, answer(5, 0)).setup();
		assertEquals("ExtendCallback.onPaymentHandler: 1", lastUnityMessage());

		GodSDKIAP.getInstance().requestPay(game, payJson());
		Robolectric.buildActivity(WXPayEntryActivity.class, answer(5, -2)).setup();
		assertEquals("ExtendCallback.onPaymentHandler: 3", lastUnityMessage());
	}

	@Test
	public void payWithAMissingFieldOrLeftUnansweredFails() throws Exception {
		installWechat();
		// With only pmode present, the payment fails at once with 3 before anything is sent to
		// WeChat.
		GodSDKIAP.getInstance().requestPay(game, new JSONObject().put("pmode", "431").toString());
		assertEquals("ExtendCallback.onPaymentHandler: 3", lastUnityMessage());

		GodSDKIAP.getInstance().requestPay(game, payJson());
		int before = unityMessages().size();
		// Pausing and resuming the game with the payment unanswered adds exactly one Unity
		// message, a 3.
		controller.pause().resume();
		assertEquals(before + 1, unityMessages().size());
		assertEquals("coming back unanswered is a cancel", "ExtendCallback.onPaymentHandler: 3", lastUnityMessage());
	}

	@Test
	public void shareAnswersReachTheShareListener() throws Exception {
		installWechat();
		// A one-element array lets the anonymous listener record a result; each answer overwrites
		// the last.
		final String[] heard = new String[1];
		SpecialMethodListener listener = new SpecialMethodListener() {
			@Override
			public void onCallSuccess(CallbackStatus status, Map<String, Object> result) {
				heard[0] = "success";
			}

			@Override
			public void onCallFailed(CallbackStatus status, Map<String, Object> result) {
				heard[0] = "failed";
			}
		};
		Map<String, Object> text = new HashMap<String, Object>();
		text.put("text", "hi");
		text.put("circleOfFriends", false);
		new WechatIAP().sendText(text, listener);
		assertEquals("hi", sentToWechat().getStringExtra("wx_text"));
		// A share answer (type 2) with errCode 0 calls onCallSuccess and finishes the entry
		// activity; errCode -2 calls onCallFailed.
		Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer(2, 0)).setup().get();
		assertEquals("success", heard[0]);
		assertTrue(entry.isFinishing());

		new WechatIAP().sendText(text, listener);
		Robolectric.buildActivity(WXEntryActivity.class, answer(2, -2)).setup();
		assertEquals("failed", heard[0]);
	}
}
