/*
 * Drives the Login activity under Robolectric through its account switching, pay-center page, buy
 * record, photo and account page entry points, checking the Unity messages, toasts, dialogs and
 * web views they produce. Each test starts from cleared singletons and a new activity. The
 * NdCommplatform and Tencent doubles keep account and version-check state in statics, so the After
 * method resets them for the next test. A page shown over the game is found by scanning the
 * content view for a WebView, and the main looper is idled wherever the activity posts work to it.
 */
package com.lanveria.billiards;

import static com.lanveria.TestSupport.lastUnityMessage;
import static com.lanveria.TestSupport.unityMessages;
import static com.lanveria.payment.PaymentTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.lanveria.TestSupport;
import com.nd.commplatform.NdCommplatform;
import com.tencent.tauth.Tencent;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Login game;

	@Before
	public void launch() throws Exception {
		TestSupport.forgetSingletons();
		game = Robolectric.setupActivity(Login.class);
	}

	@After
	public void signOut() {
		NdCommplatform.setAccountForTest((String[]) null);
		NdCommplatform.setVersionCheckForTest(0, NdCommplatform.VERSION_CHECK_FAILED);
		Tencent.setAccountForTest(null, null);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page shown over the game, or null. */
	private WebView page() {
		ViewGroup content = game.findViewById(android.R.id.content);
		// Returns the first WebView among the content view's direct children; a WebView nested
		// deeper is not found.
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof WebView) {
				return (WebView) content.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void startIsLandscapeKeepsTheScreenOnAndAnswersTheVersionCheck() {
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The version-check double fails by default, as the After method restores, so the start
		// shows the failure toast.
		assertEquals("新版本检测失败", ShadowToast.getTextOfLatestToast());

		// A different version-check result gives a different toast on the next start.
		NdCommplatform.setVersionCheckForTest(1, 0);
		Robolectric.setupActivity(Login.class);
		assertEquals("网络异常或者服务端出错", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void switchAccount91SendsTheSignedInUserAndPortrait() throws Exception {
		game.switchAccount91();
		// With no account set, switching counts as cancelled and nothing is sent.
		assertTrue("cancelled sends nothing", unityMessages().isEmpty());

		NdCommplatform.setAccountForTest("u91", "Nick", "cs1", "/sdcard/u91.png");
		game.switchAccount91();
		String message = lastUnityMessage();
		assertTrue(message.startsWith("NdInterface.OnNdLoginSuccess: "));
		JSONObject user = new JSONObject(message.substring(message.indexOf('{')));
		assertEquals("u91", user.getString("uin"));
		assertEquals("Nick", user.getString("nickName"));
		assertEquals("cs1", user.getString("checkSum"));

		game.getPortrait91("u91", "cs1");
		// The portrait path is sent as JSON, where org.json escapes each slash.
		assertEquals("NdInterface.OnNdImageGet: {\"portraitPath\":\"\\/sdcard\\/u91.png\"}", lastUnityMessage());
		game.loginout91();
		// Logout posts to the main looper, so it is idled before the login uin is checked as
		// cleared.
		idle();
		assertNull(NdCommplatform.getInstance().getLoginUin());
	}

	@Test
	public void switchAccountQQTogglesLoginAndSendsTheUserInfo() throws Exception {
		Tencent.setAccountForTest("openid1", new JSONObject().put("nickname", "Bo"));
		game.switchAccountQQ();
		// The QQ login answers on another thread, so the test polls for its message.
		waitUntil(() -> lastUnityMessage() != null);
		JSONObject user = new JSONObject(lastUnityMessage().replace("NdInterface.OnQQLoginSuccess: ", ""));
		assertEquals("Bo", user.getString("nickname"));
		assertEquals("openid1", user.getString("uin"));

		int sent = unityMessages().size();
		// switchAccountQQ toggles: a signed-in player is signed out with no message, and the next
		// call signs in again and sends one more.
		game.switchAccountQQ();
		assertEquals("signed in, it signs out", sent, unityMessages().size());
		game.switchAccountQQ();
		waitUntil(() -> unityMessages().size() == sent + 1);
		game.loginoutQQ();
		idle();
		// Without user info the login fails with a toast and sends nothing, so the count stays at
		// sent + 1.
		Tencent.setAccountForTest("openid1", null);
		game.switchAccountQQ();
		waitUntil(() -> "与QQ连接出错,请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(sent + 1, unityMessages().size());
	}

	@Test
	public void payCenterPageWalksItsHistoryThenCloses() {
		game.startPayCenterWebPay("mid=1&sid=2");
		idle();
		WebView pay = page();
		// The query string given is appended to the pay-center page address.
		assertEquals("http://www.company.example/paycenter/index.php?mid=1&sid=2", shadowOf(pay).getLastLoadedUrl());
		// Two history entries leave exactly one step to go back.
		shadowOf(pay).pushEntryToHistory("http://www.company.example/paycenter/index.php?mid=1&sid=2");
		shadowOf(pay).pushEntryToHistory("http://www.company.example/paycenter/card.php");

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press goes back inside the page, which stays shown; the second, with no
		// history left, removes the page.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(pay).getGoBackInvocations());
		assertEquals(pay, page());
		game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertNull(page());

		game.startPayCenterWebPay("mid=1");
		idle();
		// Opening the page again creates a new WebView rather than reusing the closed one.
		assertNotSame(pay, page());
	}

	@Test
	public void buyRecordsComeBackNewestFirstForThatMidOnly() throws Exception {
		MarketOrderUtil orders = new MarketOrderUtil(game);
		// Saves 22 orders for mid 7 and one for mid 8; only 20 come back, the last saved first, so
		// the list starts at o21 and every record belongs to mid 7.
		for (int i = 0; i < 22; i++) {
			orders.save(1, 7, 1000 + i, "o" + i, "p", "r" + i, "receipt", "coins");
		}
		orders.save(1, 8, 5000, "other", "p", "r", "receipt", "coins");
		game.getBuyRecordInfo(7);
		String message = lastUnityMessage();
		assertTrue(message.startsWith("NdInterface.GetBuyRecordInfoComplete: "));
		JSONArray records = new JSONArray(message.substring(message.indexOf('[')));
		assertEquals(20, records.length());
		assertEquals("o21", records.getJSONObject(0).getString("orderID"));
		assertEquals("7", records.getJSONObject(19).getString("mid"));
		game.getBuyRecordInfo(9);
		// A mid with no orders gives an empty JSON array.
		assertEquals("NdInterface.GetBuyRecordInfoComplete: []", lastUnityMessage());
	}

	@Test
	public void choosePicSendsTheSavedPhotoToTheUserIcon() {
		game.showChoosePicDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择头像", shadowOf(dialog).getTitle().toString());
		shadowOf(dialog).clickOnItem(1);
		ShadowActivity.IntentForResult gallery = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		game.onActivityResult(gallery.requestCode, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		// A 100x100 picture brings the too-small toast but is still saved and sent.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("您选择的图片过小"));
		assertEquals("UpdataUserIcon.OnUpdataUserIcon: /mnt/sdcard/Android/data/com.lanveria.billiards/files/image.png",
				lastUnityMessage());

		File saved = new File("/mnt/sdcard/Android/data/com.lanveria.billiards/files/image.png");
		saved.delete();
		// A directory in the file's place makes the save fail, and a failed save must send
		// nothing; the finally removes it again.
		saved.mkdir();
		try {
			int before = unityMessages().size();
			game.onActivityResult(gallery.requestCode, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
			assertEquals("a photo that can't be saved isn't sent", before, unityMessages().size());
		} finally {
			saved.delete();
		}
	}

	@Test
	public void lanveriaIdPageOpensOnlyForUsableDataAndQuits() {
		game.registLanveriaID();
		idle();
		String register = shadowOf(page()).getLastLoadedUrl();
		assertTrue(register.startsWith("http://www.company.example/lanveriaid/register.html?isLogin=0"));
		game.quitLanveriaIDView();
		idle();
		assertNull(page());

		game.loginLanveriaID("1", "", "a@b.example", "");
		idle();
		// A signed-in player with an empty bid gets no page.
		assertNull("a signed-in player needs a bid", page());
		game.loginLanveriaID("1", "b42", "a@b.example", "138");
		idle();
		String login = shadowOf(page()).getLastLoadedUrl();
		assertTrue(login.startsWith("http://www.company.example/lanveriaid/login.html?isLogin=1&bid=b42"));
		// The login page address must end with the data path parameter.
		assertTrue(login.endsWith("dataPath=com.lanveria.billiards"));
	}

	@Test
	public void hideSoftKeyboardHidesTheFocusedViewsKeyboard() {
		EditText field = new EditText(game);
		game.addContentView(field, new ViewGroup.LayoutParams(100, 50));
		field.requestFocus();
		// The focus is set on the shadow so hideSoftKeyboard finds the field through the
		// activity's current focus.
		shadowOf(game).setCurrentFocus(field);
		InputMethodManager imm = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(field, 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		Login.hideSoftKeyboard(game);
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}
}
