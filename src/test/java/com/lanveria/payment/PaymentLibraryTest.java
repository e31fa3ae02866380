/*
 * Tests the pay screen MainActivity as a host app meets it. Params go through LanveriaPayUtil.pay,
 * the screen shows the price and a grid of pay methods, and clicks on grid positions start the
 * SMS, web or SDK flows, whose outcomes reach a Recorder. A PayServer started for each test
 * supplies pay lists and orders and records the pay data it receives. Dialogs are found through
 * ShadowDialog.getLatestDialog and read through their pay_dialog views, and cached config is read
 * back with BUtility.getValue.
 */
package com.lanveria.payment;

import static com.lanveria.payment.PaymentTestSupport.openPay;
import static com.lanveria.payment.PaymentTestSupport.params;
import static com.lanveria.payment.PaymentTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveria.payment.activity.MainActivity;
import com.lanveria.payment.activity.PaymentActivity;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.imp.PayAllCallback;
import com.lanveria.payment.pay.imp.PaySmsCallback;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BDialogUtil;
import com.lanveria.payment.util.BUtility;
import com.lanveria.payserver.PayServer;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentLibraryTest {
	private PayServer server;
	private Application app;
	private PaymentTestSupport.Recorder caller;

	@Before
	public void startServer() throws Exception {
		server = PayServer.start();
		app = RuntimeEnvironment.getApplication();
		caller = new PaymentTestSupport.Recorder();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static GridView grid(MainActivity screen) {
		return screen.findViewById(R.id.gridView1);
	}

	private static void click(MainActivity screen, int position) {
		GridView grid = grid(screen);
		// performItemClick needs the item's view, so it is built from the adapter; the position is
		// passed as the id too.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static TextView text(Dialog dialog, int id) {
		return dialog.findViewById(id);
	}

	@Test
	public void screenShowsThePriceAndOneItemPerDefaultPayMethod() {
		MainActivity screen = openPay(params(server), caller);
		// The two price fields show the desc and amt params.
		assertEquals("金币", ((TextView) screen.findViewById(R.id.main_xprice_id)).getText().toString());
		assertEquals("6", ((TextView) screen.findViewById(R.id.main_zprice_id)).getText().toString());
		GridView grid = grid(screen);
		// Without a server list there are six default methods. Position 4 is WeChat, which carries
		// an extra label and an icon.
		assertEquals(6, grid.getAdapter().getCount());
		View wechat = grid.getAdapter().getView(4, null, grid);
		assertEquals("微信支付", ((TextView) wechat.findViewById(R.id.item_name)).getText().toString());
		assertEquals("推荐", ((TextView) wechat.findViewById(R.id.item_textview)).getText().toString());
		assertNotNull(((ImageView) wechat.findViewById(R.id.item_img)).getBackground());

		// The parameter map is static. Once it is cleared, a screen built without an intent
		// finishes right away.
		BConstant.setParameterMap(null);
		MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue("without params it closes at once", empty.isFinishing());
	}

	@Test
	public void configPreloadCachesTheServersListOnlyWhenLong() throws Exception {
		String list = "[{\"pmode\":\"20\",\"name\":\"银联\",\"payType\":\"sdk\"}]";
		// The second argument is a version. The screen's background preload stores it as "updated"
		// and caches the list and a union_url built from the server base.
		server.setPayList(list, 5);
		openPay(params(server), caller);
		waitUntil(() -> BUtility.getValue(app, "updated", Integer.class) == 5);
		assertEquals(list, BUtility.getValue(app, "payList", String.class));
		assertEquals(server.baseUrl() + "union", BUtility.getValue(app, "union_url", String.class));
		// A screen opened after the cache is filled shows the single cached method.
		assertEquals(1, grid(openPay(params(server), caller)).getAdapter().getCount());

		// Version 6 is still recorded, but the two-character list "[]" does not replace the cached
		// one.
		server.setPayList("[]", 6);
		openPay(params(server), caller);
		waitUntil(() -> BUtility.getValue(app, "updated", Integer.class) == 6);
		assertEquals("a short list keeps the cached one", list, BUtility.getValue(app, "payList", String.class));
	}

	private Dialog waitForSmsConfirm(MainActivity screen) throws Exception {
		click(screen, 0);
		// Order creation runs in the background, so the test waits for the SMS confirm dialog, a
		// BDialogUtil whose message has the SMS prefix.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BDialogUtil
				&& text(ShadowDialog.getLatestDialog(), R.id.pay_dialog_msg).getText().toString().startsWith("使用短信支付"));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void smsPayCreatesTheOrderAndSendsItsTextOnOk() throws Exception {
		MainActivity screen = openPay(params(server), caller);
		Dialog confirm = waitForSmsConfirm(screen);
		assertEquals("使用短信支付6元， 购买金币", text(confirm, R.id.pay_dialog_msg).getText().toString());
		String order = server.orders().keySet().iterator().next();
		// The SMS order is created on the server with pmode "0".
		assertEquals("0", server.orders().get(order).get("pmode"));

		confirm.findViewById(R.id.pay_dialog_ok).performClick();
		SmsManager sms = SmsManager.getDefault();
		// The text sent is "PAY" followed by the order id. Firing its sent intent with RESULT_OK
		// is what produces the success.
		assertEquals("PAY" + order, shadowOf(sms).getLastSentTextMessageParams().getText());
		shadowOf(sms).getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
		waitUntil(() -> !caller.results().isEmpty());
		assertEquals(Arrays.asList("success:STATUS_SUCCESS"), caller.results());
	}

	@Test
	public void smsPayCancelOrRefusedOrderAnswersFailure() throws Exception {
		MainActivity screen = openPay(params(server), caller);
		waitForSmsConfirm(screen).findViewById(R.id.pay_dialog_cancle).performClick();
		// The cancel button answers at once, with no wait, whereas the back key below needs the
		// looper to run.
		assertEquals(Arrays.asList("failure:STATUS_CANCEL"), caller.results());
		PaymentTestSupport.Recorder backed = new PaymentTestSupport.Recorder();
		waitForSmsConfirm(openPay(params(server), backed)).onBackPressed();
		waitUntil(() -> !backed.results().isEmpty());
		assertEquals("the back key cancels", Arrays.asList("failure:STATUS_CANCEL"), backed.results());

		HashMap<String, String> noAmount = params(server);
		noAmount.remove("amt");
		PaymentTestSupport.Recorder refused = new PaymentTestSupport.Recorder();
		// With no amt the order is refused, so the caller gets the SMS order failure and a toast
		// is shown.
		click(openPay(noAmount, refused), 0);
		waitUntil(() -> !refused.results().isEmpty());
		assertEquals(Arrays.asList("failure:STATUS_SMS_CREATE_ORDER_FAILED"), refused.results());
		assertTrue(ShadowToast.showedToast("创建订单失败！"));
	}

	@Test
	public void webMethodOpensItsPageUnlessThereIsNoNetwork() {
		HashMap<String, String> portrait = params(server);
		// Orientation "1" makes the web page portrait. Position 5 is the web method, which starts
		// PaymentActivity for a result with the page address.
		portrait.put("orientation", "1");
		MainActivity screen = openPay(portrait, caller);
		click(screen, 5);
		Intent web = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("http://www.company.example/pay/card.html", web.getStringExtra("address"));
		PaymentActivity page = Robolectric.buildActivity(PaymentActivity.class, web).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
		assertEquals("http://www.company.example/pay/card.html",
				shadowOf((WebView) page.findViewById(R.id.rootContent)).getLastLoadedUrl());

		// With no active network, the same click shows the no-network dialog instead. Its message
		// is trimmed before comparing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(screen, 5);
		assertEquals(BConstant.getNetAlert(app, "nonetwork").toString(),
				text(ShadowDialog.getLatestDialog(), R.id.pay_dialog_msg).getText().toString().trim());
	}

	@Test
	public void closeAsksThenSendsPayDataAndRestoresTheOrientation() throws Exception {
		ActivityController<MainActivity> controller = PaymentTestSupport.openPayScreen(params(server), caller);
		MainActivity screen = controller.get();
		// The screen starts landscape and, once destroyed, the orientation goes back to
		// unspecified.
		int before = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());

		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("确认离开？", text(ShadowDialog.getLatestDialog(), R.id.pay_dialog_msg).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.pay_dialog_cancle).performClick();
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.main_close_id).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确认离开？", text(ask, R.id.pay_dialog_msg).getText().toString());
		ask.findViewById(R.id.pay_dialog_ok).performClick();
		assertTrue(screen.isFinishing());
		// The cancel is sent after the screen finishes; destroying it then posts the pay data to
		// the server. The caller must still hear only that one result.
		screen.onFailure(LanveriaPayResultCodes.STATUS_CANCEL, null);
		controller.destroy();
		assertEquals(before, screen.getRequestedOrientation());
		waitUntil(() -> !server.payData().isEmpty());
		assertEquals("1001", server.payData().get(0).get("appid"));
		assertTrue(server.payData().get(0).get("data").contains("squareUI"));
		assertEquals("the result reached the caller once", Arrays.asList("failure:STATUS_CANCEL"), caller.results());
	}

	@Test
	public void turningToTheAskedOrientationKeepsThePayAndItsCaller() throws Exception {
		// The screen is opened in landscape and then turned to the portrait it asked for.
		// configurationChange recreates it, and the click on position 2 must still reach the
		// original caller.
		RuntimeEnvironment.setQualifiers("+land");
		HashMap<String, String> portrait = params(server);
		portrait.put("orientation", "1");
		ActivityController<MainActivity> controller = PaymentTestSupport.openPayScreen(portrait, caller);
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(app.getResources().getConfiguration());
		click(controller.get(), 2);
		waitUntil(() -> !caller.results().isEmpty());
		assertEquals(Arrays.asList("failure:STATUS_FAILURE"), caller.results());
	}

	@Test
	public void payAllCallbackToastsOrderAndLoadingFailuresThenForwards() {
		Activity host = Robolectric.setupActivity(Activity.class);
		PayAllCallback all = new PayAllCallback(host, caller);
		// Flag 101 in the failure message gives the channel-limit toast, and a loading failure
		// gives the connection toast; both results are forwarded.
		all.onFailure(LanveriaPayResultCodes.STATUS_SMS_CREATE_ORDER_FAILED, "{\"result\":{\"flag\":101}}");
		assertEquals("短信支付渠道达到限制,请采用其他的支付方式。", ShadowToast.getTextOfLatestToast());
		all.onFailure(LanveriaPayResultCodes.STATUS_LOADING_FAILED, null);
		assertEquals("连接失败，请重试", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("failure:STATUS_SMS_CREATE_ORDER_FAILED", "failure:STATUS_LOADING_FAILED"), caller.results());

		// The context is left only weakly reachable, and the loop stops once it is collected or
		// after 50 tries. The forwarding check does not depend on collection having happened.
		Context gone = new ContextWrapper(app);
		WeakReference<Context> watch = new WeakReference<Context>(gone);
		PayAllCallback late = new PayAllCallback(gone, caller);
		gone = null;
		for (int i = 0; i < 50 && watch.get() != null; i++) {
			System.gc();
		}
		late.onFailure(LanveriaPayResultCodes.STATUS_LOADING_FAILED, null);
		assertEquals("a collected context still forwards", 3, caller.results().size());
	}

	@Test
	public void paySmsCallbackReopensPayOnCancelAndForwardsOtherResults() {
		Activity host = Robolectric.setupActivity(Activity.class);
		// The static params are set first; a MainActivity built without them closes at once, as
		// the first test shows.
		BConstant.setParameterMap(params(server));
		PaySmsCallback sms = new PaySmsCallback(host, caller);
		// A cancel reopens MainActivity instead of being forwarded, while failure and success are
		// forwarded and start nothing.
		sms.onFailure(LanveriaPayResultCodes.STATUS_CANCEL, null);
		Intent reopened = shadowOf(host).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), reopened.getComponent().getClassName());
		assertTrue(caller.results().isEmpty());

		sms.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, null);
		sms.onSuccess(LanveriaPayResultCodes.STATUS_SUCCESS, null);
		assertEquals(Arrays.asList("failure:STATUS_FAILURE", "success:STATUS_SUCCESS"), caller.results());
		assertFalse(shadowOf(host).getNextStartedActivity() != null);
	}
}
