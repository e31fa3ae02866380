/*
 * Checks each payment plugin the game reaches through getLanveriaPay and GodSDKIAP, against
 * doubles for the MM purchase, the union pay activity, the Alipay task and the MM statistics
 * agent. Every answer to Unity is ExtendCallback.onPaymentHandler with 1 for paid and 3 otherwise.
 * The doubles default to unpaid and are reset after each test so a paid test cannot leak into the
 * next, and before each test the singletons and the agent's record are cleared and a new game is
 * set up.
 */
package com.lanveria.billiards;

import static com.lanveria.TestSupport.lastUnityMessage;
import static com.lanveria.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.alipay.android.app.pay.PayTask;
import com.chinaMobile.MobileAgent;
import com.lanveria.TestSupport;
import com.lanveria.godsdk.core.GodSDKIAP;
import com.unionpay.uppay.PayActivity;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayPluginsTest {
	private static final String PAID = "ExtendCallback.onPaymentHandler: 1";
	private static final String UNPAID = "ExtendCallback.onPaymentHandler: 3";
	private ActivityController<LanveriaPool> controller;
	private LanveriaPool game;

	@Before
	public void launch() throws Exception {
		TestSupport.forgetSingletons();
		MobileAgent.TOLD.clear();
		controller = Robolectric.buildActivity(LanveriaPool.class).setup();
		game = controller.get();
	}

	@After
	public void unpaidAgain() {
		Purchase.setPaidForTest(false);
		PayActivity.setPaidForTest(false);
		PayTask.setPaidForTest(false);
	}

	@Test
	public void mobileMMPaysOnlyAfterInit() throws Exception {
		// Right after start the MM plugin isn't ready, so paying shows the failure toast and
		// answers nothing to Unity.
		game.getLanveriaPay().payMobileMM("o1", "30000001", "app", "key", "218");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("购买未成功"));
		assertTrue(unityMessages().isEmpty());

		// Idling the main looper for a second lets the delayed init finish; after that an unpaid
		// purchase answers 3 and a paid one 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		game.getLanveriaPay().payMobileMM("o1", "30000001", "app", "key", "218");
		assertEquals(UNPAID, lastUnityMessage());
		Purchase.setPaidForTest(true);
		game.getLanveriaPay().payMobileMM("o2", "30000001", "app", "key", "218");
		assertEquals(PAID, lastUnityMessage());

		// Reaching the same plugin through GodSDKIAP without a paycode fails the payment.
		GodSDKIAP.getInstance().requestPay(game, "{\"pmode\":\"218\",\"porder\":\"o3\"}");
		assertEquals("a missing paycode fails", UNPAID, lastUnityMessage());
	}

	private String payUnionAndAnswer(String tn) {
		game.getLanveriaPay().payUnionPay(tn, "198");
		Intent plugin = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), plugin.getComponent().getClassName());
		assertEquals("00", plugin.getStringExtra("mode"));
		// Runs the plugin activity from the intent it was started with and hands its result back
		// to the game, as the system would once it finishes.
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, plugin).setup().get();
		shadowOf(game).receiveResult(plugin, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		return lastUnityMessage();
	}

	@Test
	public void unionPayAnswersThroughTheGamesActivityResult() throws Exception {
		assertEquals("cancel", UNPAID, payUnionAndAnswer("tn1"));
		PayActivity.setPaidForTest(true);
		assertEquals(PAID, payUnionAndAnswer("tn2"));
		// An empty tn fails.
		assertEquals("fail", UNPAID, payUnionAndAnswer(""));

		GodSDKIAP.getInstance().requestPay(game, "{\"pmode\":\"198\"}");
		assertEquals("no tn", UNPAID, lastUnityMessage());

		// Destroys the game and builds a recreated one, so the last payment must start the plugin
		// and take its result through the new activity.
		controller.pause().stop().destroy();
		RecreatedGame recreated = Robolectric.buildActivity(RecreatedGame.class).setup().get();
		game = recreated;
		assertEquals(PAID, payUnionAndAnswer("tn3"));
		assertTrue("the recreated game starts the plugin", recreated.startedForResult);
	}

	/** The game after its activity is recreated, noting what it starts for a result. */
	public static class RecreatedGame extends LanveriaPool {
		/**
		 * Set whenever the recreated game starts any activity for a result.
		 */
		boolean startedForResult;

		@Override
		public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
			startedForResult = true;
			super.startActivityForResult(intent, requestCode, options);
		}
	}

	@Test
	public void alipaySignsTheOrderWithTheGivenKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		// The private key is given as Base64 of its encoded form with no line wraps.
		String privateKey = Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP);

		game.getLanveriaPay().payAilpay("2088", "seller@example", privateKey, "o1", "coins", "100 coins", "0.01",
				"http://notify.example/alipay", "244");
		// The PayTask double is unpaid by default, so 3 is answered; the first log under the
		// Alipay tag holds the pay info it received.
		assertEquals(UNPAID, lastUnityMessage());
		String payInfo = ShadowLog.getLogsForTag("Alipay").get(0).msg;
		String orderInfo = payInfo.substring(0, payInfo.indexOf("&sign="));
		assertTrue(orderInfo.startsWith("partner=\"2088\"&seller_id=\"seller@example\"&out_trade_no=\"o1\""));
		// Seven characters skip the opening &sign=" so the signature runs up to the quote before
		// &sign_type.
		String sign = payInfo.substring(payInfo.indexOf("&sign=\"") + 7, payInfo.indexOf("\"&sign_type"));
		Signature verify = Signature.getInstance("SHA1WithRSA");
		verify.initVerify(keys.getPublic());
		verify.update(orderInfo.getBytes("UTF-8"));
		// Verifying with the matching public key over the order info before &sign shows the order
		// was signed with SHA1 with RSA and the given key, then URL-encoded.
		assertTrue(verify.verify(Base64.decode(URLDecoder.decode(sign, "UTF-8"), Base64.DEFAULT)));

		PayTask.setPaidForTest(true);
		game.getLanveriaPay().payAilpay("2088", "s", privateKey, "o2", "c", "d", "1", "http://n.example", "244");
		assertEquals(PAID, lastUnityMessage());
		// A key that can't be parsed fails the payment even though PayTask would pay.
		game.getLanveriaPay().payAilpay("2088", "s", "not a key", "o3", "c", "d", "1", "http://n.example", "244");
		assertEquals(UNPAID, lastUnityMessage());
	}

	@Test
	public void mmStatisticsHearsResumeAndPause() {
		// The resume during setup reports to the statistics agent with the activity's simple name.
		assertTrue(MobileAgent.TOLD.contains("onResume:LanveriaPool"));
		controller.pause();
		assertTrue(MobileAgent.TOLD.contains("onPause:LanveriaPool"));
	}
}
