/*
 * Checks LanveriaPayProxy.requestCommon for each pay channel, chosen by a pmode string, against a
 * PayServer and a pay screen opened fresh for each test. The vendor classes PayActivity, PayTask,
 * TenpayService, SMSPurchase and Utils are switched between paid and unpaid through static test
 * setters. Their calls are seen through ShadowLog tags or started intents, and outcomes reach the
 * Recorder as strings such as "success:STATUS_SUCCESS". Because those switches are static, @After
 * puts every one back, so one test's paid state cannot make another pass.
 */
package com.lanveria.payment;

import static com.lanveria.payment.PaymentTestSupport.openPay;
import static com.lanveria.payment.PaymentTestSupport.params;
import static com.lanveria.payment.PaymentTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.GridView;

import com.alipay.android.app.pay.PayTask;
import com.aidongman.pay.AiDongManPay;
import com.lanveria.billiards.wxapi.WXPayEntryActivity;
import com.lanveria.godsdk.core.Wechat;
import com.lanveria.payment.activity.MainActivity;
import com.lanveria.payment.pay.liantongwo.LianTongPay;
import com.lanveria.payment.pay.proxy.LanveriaPayProxy;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payserver.PayServer;
import com.tenpay.android.TenpayService;
import com.unicom.dcLoader.Utils;
import com.sun.net.httpserver.HttpServer;
import com.unionpay.uppay.PayActivity;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import mm.sms.purchasesdk.SMSPurchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayChannelsTest {
	private PayServer server;
	private PaymentTestSupport.Recorder caller;
	private MainActivity screen;

	@Before
	public void openScreen() throws Exception {
		server = PayServer.start();
		caller = new PaymentTestSupport.Recorder();
		screen = openPay(params(server), caller);
		// Cleared after the screen opens, so logged() sees only entries written by the pay under
		// test.
		ShadowLog.clear();
	}

	@After
	public void unpaidAgain() {
		server.stop();
		PayActivity.setPaidForTest(false);
		PayTask.setPaidForTest(false);
		TenpayService.setPaidForTest(false);
		SMSPurchase.setPaidForTest(false);
		// Result 2 is the value the Unicom test pairs with a failure.
		Utils.setPayResultForTest(2);
	}

	private void pay(String pmode, HashMap<String, String> params) {
		// Each pay uses a new proxy with the screen as both its context and the activity it
		// answers through.
		new LanveriaPayProxy(screen).requestCommon(pmode, params, screen);
	}

	private List<String> waitForResults(int count) throws Exception {
		// Returns once at least count results (order entries excluded) have arrived, running
		// main-looper posts while it waits.
		waitUntil(() -> caller.results().size() >= count);
		return caller.results();
	}

	private static String logged(String tag) {
		// Returns the newest message logged under the tag, or null if there is none.
		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
		return items.isEmpty() ? null : items.get(items.size() - 1).msg;
	}

	/** Waits for the UnionPay plugin to start and hands its answer back to the pay screen. */
	private void answerUnionPlugin() throws Exception {
		// The array keeps the matching intent across polls. Other intents started for a result are
		// taken from the queue and dropped.
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitUntil(() -> {
			ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
			if (next != null && next.intent.getComponent().getClassName().equals(PayActivity.class.getName())) {
				started[0] = next;
			}
			return started[0] != null;
		});
		// Builds the plugin from the intent the screen started, then hands its result code and
		// intent back to the screen as the answer to that start.
		PayActivity plugin = Robolectric.buildActivity(PayActivity.class, started[0].intent).setup().get();
		shadowOf(screen).receiveResult(started[0].intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
	}

	@Test
	public void unionPayFromTheGridAndUnionCreditAnswerThroughThePlugin() throws Exception {
		GridView grid = screen.findViewById(R.id.gridView1);
		// Grid position 1 reaches the UnionPay plugin; left unpaid, the plugin answers cancel.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		answerUnionPlugin();
		assertEquals(Arrays.asList("failure:STATUS_CANCEL"), waitForResults(1));

		PayActivity.setPaidForTest(true);
		pay("131", params(server));
		answerUnionPlugin();
		assertEquals("success:STATUS_SUCCESS", waitForResults(2).get(1));
		// Each of the two pays created its own order on the server.
		assertEquals(2, server.orders().size());
	}

	@Test
	public void refusedUnionOrderFailsAndStartsNothing() throws Exception {
		HashMap<String, String> noAmount = params(server);
		noAmount.remove("amt");
		// Without amt the server refuses the order. The pay fails, and the loop below checks that
		// none of the started intents is the plugin.
		pay("20", noAmount);
		assertEquals(Arrays.asList("failure:STATUS_FAILURE"), waitForResults(1));
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(screen).getNextStartedActivityForResult()) != null) {
			assertTrue(!next.intent.getComponent().getClassName().equals(PayActivity.class.getName()));
		}

		// Port 0 takes any free port. This server answers order creation with code 200 but an
		// ORDER of a single space, and the test expects that to fail like a refused order.
		HttpServer blank = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		blank.createContext("/payment/create", PayServer.handler(query -> new JSONObject().put("code", 200)
				.put("result", new JSONObject().put("ORDER", " "))));
		blank.start();
		HashMap<String, String> blankOrder = params(server);
		blankOrder.put("payNewHost", "http://127.0.0.1:" + blank.getAddress().getPort() + "/");
		pay("20", blankOrder);
		assertEquals("a blank order fails", "failure:STATUS_FAILURE", waitForResults(2).get(1));
		blank.stop(0);
	}

	@Test
	public void alipayPaysTheCreatedOrderThroughPayTask() throws Exception {
		// Unpaid, pmode 244 fails, but the Alipay log shows the order string begins with the
		// created order's out_trade_no. Pmode -111 then pays through the same PayTask.
		pay("244", params(server));
		assertEquals(Arrays.asList("failure:STATUS_FAILURE"), waitForResults(1));
		String order = server.orders().keySet().iterator().next();
		assertTrue(logged("Alipay").startsWith("out_trade_no=\"" + order + "\""));
		PayTask.setPaidForTest(true);
		pay("-111", params(server));
		assertEquals("success:STATUS_SUCCESS", waitForResults(2).get(1));
	}

	@Test
	public void tenpayInstallsTheAppFirstThenPaysTheToken() throws Exception {
		// With the Tenpay app missing, the pay opens its market page and no result is given yet.
		pay("33", params(server));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.tenpay.android.service", install.getDataString());
		assertTrue(caller.results().isEmpty());

		PackageInfo tenpay = new PackageInfo();
		tenpay.packageName = "com.tenpay.android.service";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tenpay);
		TenpayService.setPaidForTest(true);
		pay("33", params(server));
		assertEquals(Arrays.asList("success:STATUS_SUCCESS"), waitForResults(1));
		// The pay is logged as the token "TOKEN" followed by the order id the server created.
		assertEquals("token=TOKEN" + server.orders().keySet().iterator().next(), logged("TenPay"));
	}

	@Test
	public void unicomInitsOnceAndPaysThe24CharacterOrder() throws Exception {
		// The init flag is static, so it is reset first; otherwise init may already be done and
		// not logged.
		LianTongPay.hasInit = false;
		HashMap<String, String> params = params(server);
		params.put("order", "12345");
		params.put("consumeCode", "c9");
		// Results 1, 2 and 3 map to success, failure and cancel. They are read without waiting, so
		// each answer arrives before pay returns.
		Utils.setPayResultForTest(1);
		pay("109", params);
		Utils.setPayResultForTest(2);
		pay("109", params);
		Utils.setPayResultForTest(3);
		pay("109", params);
		assertEquals(Arrays.asList("success:STATUS_SUCCESS", "failure:STATUS_FAILURE", "failure:STATUS_CANCEL"),
				caller.results());
		assertEquals(1, ShadowLog.getLogsForTag("Unicom").stream().filter(i -> i.msg.startsWith("init")).count());
		// The order "12345" is padded with 19 zeros to 24 characters.
		assertTrue(logged("Unicom").endsWith("code=c9 order=123450000000000000000000"));
	}

	@Test
	public void otherChannelsReachTheirVendorWithTheirParams() throws Exception {
		// One map serves three channels: TianYi (117) logs APPID, AiDongMan (282) logs order, and
		// MM SMS (218) logs paycode and trade.
		HashMap<String, String> params = params(server);
		params.put("APPID", "ty1");
		params.put("paycode", "30000001");
		params.put("order", "o7");
		pay("117", params);
		assertTrue(logged("TianYi").contains("APPID=ty1"));
		pay("282", params);
		assertTrue(logged("AiDongMan").contains("order=o7"));
		SMSPurchase.setPaidForTest(true);
		pay("218", params);
		assertTrue(logged("MMSms").endsWith("paycode=30000001 trade=o7"));
		assertEquals(Arrays.asList("failure:STATUS_FAILURE", "failure:STATUS_FAILURE", "success:STATUS_SUCCESS"),
				waitForResults(3));
	}

	@Test
	public void wechatSendsThePayRequestAndHearsWechatsAnswer() throws Exception {
		// The WeChat API object is static, so it is cleared to keep an object left from another
		// test from being reused.
		Wechat.mWXApi = null;
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		HashMap<String, String> params = params(server);
		// Every WeChat field becomes its key plus "1", which is why prepayId is sent as
		// "prepayId1".
		for (String key : new String[] { "appId", "partnerId", "prepayId", "nonceStr", "timeStamp", "packageValue", "sign", "extData" }) {
			params.put(key, key + "1");
		}
		pay("171", params);
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.tencent.mm", request.getPackage());
		assertEquals("prepayId1", request.getStringExtra("wx_prepayId"));
		Robolectric.buildActivity(WXPayEntryActivity.class,
				new Intent().putExtra("wx_type", 5).putExtra("wx_errCode", 0)).setup();
		assertEquals(Arrays.asList("success:STATUS_SUCCESS"), caller.results());
	}

	@Test
	public void unknownOrMalformedPmodeOnlyToasts() {
		// An unknown pmode shows the channel-error toast, and one that isn't a number shows the
		// format-error toast. Neither reaches the callback.
		pay("999", params(server));
		assertEquals(BConstant.getPaymentchannelError(screen, "paymentchannelError"), ShadowToast.getTextOfLatestToast());
		pay("abc", params(server));
		assertEquals(BConstant.getParamFormatError(screen, "paramFormatError"), ShadowToast.getTextOfLatestToast());
		assertTrue(caller.results().isEmpty());
	}
}
