/*
 * Drives the LanveriaPool activity under Robolectric feature by feature. Each test starts from
 * cleared singletons and a freshly set-up activity, calls the game's public entry points, and
 * checks the result through TestSupport's recorded Unity messages, the log, or Robolectric shadows
 * of alarms, notifications, dialogs and started activities. The APK download tests start a local
 * HTTP server that streams a fixed byte pattern slowly, so resuming, restarting and connectivity
 * changes happen mid-transfer; the After method stops that server. Download answers arrive from
 * other threads, so those tests poll for them instead of idling the looper.
 */
package com.lanveria.billiards;

import static com.lanveria.TestSupport.lastUnityMessage;
import static com.lanveria.TestSupport.logged;
import static com.lanveria.TestSupport.unityMessages;
import static com.lanveria.payment.PaymentTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;

import com.lanveria.TestSupport;
import com.lanveria.download.FileDBHelper;
import com.lanveria.godsdk.MyGodSDKPushReceiver;
import com.lanveria.push.LanveriaPoolReceiver;
import com.lanveria.web.WebActivity;
import com.lanveria.weibo.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LanveriaPoolTest {
	private Application app;
	private ActivityController<LanveriaPool> controller;
	private LanveriaPool game;
	/**
	 * Only serveApk sets this; tests that serve nothing leave it null, which is why stopServer
	 * checks it.
	 */
	private HttpServer server;

	@Before
	public void launch() throws Exception {
		// Clears the singletons first so state held by one test cannot leak into the next.
		TestSupport.forgetSingletons();
		app = RuntimeEnvironment.getApplication();
		// setup() takes the activity through create, start and resume, so the GodSDK init and
		// resume-session logs already exist when a test body runs.
		controller = Robolectric.buildActivity(LanveriaPool.class).setup();
		game = controller.get();
	}

	@After
	public void stopServer() {
		if (server != null) {
			// A zero delay closes the listener at once, cutting off any handler still streaming;
			// serveApk's handler swallows that write failure.
			server.stop(0);
		}
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void startInitsGodSDKAndForwardsLifecycle() {
		assertTrue(logged("GodSDK", "GodSDK plugin inited: com.lanveria.godsdk.core.UmengSDK"));
		assertTrue(logged("Lanveria", "godsdk init:true"));
		assertTrue(logged("GodSDK", "UmengAnalytic onResumeSession"));

		game.setNotificationPush(60, "msg");
		assertNotNull(alarms().getNextScheduledAlarm());
		// Starting a second instance must clear the alarm set just above, so a fresh launch is
		// checked to cancel any pending notification alarm.
		Robolectric.buildActivity(LanveriaPool.class).setup();
		assertNull("a new start cancels the alarm", alarms().getNextScheduledAlarm());

		controller.pause();
		assertTrue(logged("GodSDK", "UmengAnalytic onPauseSession"));
		// With no plugin needing a quit flow, the back press must leave the activity running.
		game.onBackPressed();
		assertFalse("no plugin requires the quit flow", game.isFinishing());
	}

	@Test
	public void deviceInfoCarriesChannelSimAndEncodedDevice() throws Exception {
		game.getDeviceInfo();
		String message = lastUnityMessage();
		assertTrue(message.startsWith("ExtendCallback.onDeviceHandler: "));
		// The JSON payload follows the callback prefix, so parsing starts at the first brace.
		JSONObject info = new JSONObject(message.substring(message.indexOf('{')));
		assertEquals("lanveria", info.getString("channel_id"));
		assertEquals(0, info.getInt("sim_operator"));
		// device_info is itself JSON encoded as Base64 without line wraps; finding m_pixel after
		// decoding shows the nested object survived the encoding.
		JSONObject device = new JSONObject(new String(Base64.decode(info.getString("device_info"), Base64.NO_WRAP)));
		assertTrue(device.has("m_pixel"));
	}

	@Test
	public void notificationAlarmPostsTheMessageThatOpensTheGame() {
		long now = SystemClock.elapsedRealtime();
		game.setNotificationPush(60, "msg");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The delay is in seconds, so 60 becomes 60000 ms past elapsed realtime; Robolectric's
		// clock does not move on its own, so now still matches the scheduling moment.
		assertEquals(now + 60000, alarm.triggerAtTime);

		// Fires the alarm by broadcasting the intent saved in its PendingIntent, then idles the
		// main looper so the receiver runs and posts the notification.
		app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(1);
		assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("msg", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(LanveriaPool.class.getName(), open.getComponent().getClassName());
		// A direct broadcast with another extend replaces notification 1, and its content intent
		// must carry e2, so the older notification's extras must not be reused.
		app.sendBroadcast(new Intent(LanveriaPoolReceiver.ACTION_NOTIFICATION).putExtra("message", "m2").putExtra("extend", "e2"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		open = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
		assertEquals("a newer notification opens with its own extend", "e2", open.getStringExtra("extend"));

		// A zero delay with an empty message cancels instead of scheduling.
		game.setNotificationPush(0, "");
		assertNull(alarms().getNextScheduledAlarm());
	}

	private void wifiOn() {
		// The download needs mounted external storage as well as Wi-Fi, so both are set.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		wifi(NetworkInfo.State.CONNECTED);
	}

	private void wifi(NetworkInfo.State state) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The detailed state is looked up by the same name, so only states named in both enums
		// work; the tests pass CONNECTED and DISCONNECTED.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	/**
	 * Fifty thousand bytes, each holding the low byte of its index; a shift by the 20000-byte
	 * resume offset, which isn't a multiple of 256, changes the content, so a wrong join shows up
	 * when the finished file is compared.
	 */
	private static final byte[] APK = new byte[50000];
	static {
		for (int i = 0; i < APK.length; i++) APK[i] = (byte) i;
	}

	/** Serves APK in parts of 5000 bytes, 20 ms apart, from the asked range unless told to ignore it. */
	private String serveApk(final boolean ignoreRange) throws Exception {
		// Port 0 lets the system choose a free port, which the returned URL reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets a new request be served while an earlier, abandoned response is still
		// streaming.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/game.apk", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Keeps only the digits of a header such as bytes=20000-, giving 20000; with no
			// header, or when told to ignore it, the body starts at 0.
			int from = range == null || ignoreRange ? 0 : Integer.parseInt(range.replaceAll("[^0-9]", ""));
			// Answers 200 for the whole file and 206 for a part, with the remaining length as the
			// body length, e.g. 30000 for a resume at 20000.
			exchange.sendResponseHeaders(from == 0 ? 200 : 206, APK.length - from);
			try (OutputStream body = exchange.getResponseBody()) {
				// A resume at 20000 makes six writes starting at 20000, 25000 and so on up to
				// 45000, the last clipped by min; the 20 ms pauses keep the transfer slow enough
				// for tests to act mid-download.
				for (int at = from; at < APK.length; at += 5000) {
					body.write(APK, at, Math.min(5000, APK.length - at));
					body.flush();
					Thread.sleep(20);
				}
			} catch (Exception stoppedReading) {
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
	}

	/** A download stopped at 20000 bytes left its part and its length behind. */
	private File leavePart(String url, String version) throws Exception {
		// Uses the folder and file names the finished download is checked at: the part ends in
		// .temp and the finished file drops that suffix.
		File dir = new File(Environment.getExternalStorageDirectory(), "LanveriaPool");
		dir.mkdirs();
		FileOutputStream part = new FileOutputStream(new File(dir, "boyaapool_v" + version + ".apk.temp"));
		part.write(APK, 0, 20000);
		part.close();
		// Stores the part's length against the URL, so a resume can start from byte 20000.
		new FileDBHelper(app).insert(url, 20000);
		return new File(dir, "boyaapool_v" + version + ".apk");
	}

	private String waitForApkAnswer() throws InterruptedException {
		// Polls up to 200 times 50 ms, about ten seconds, for a final answer of 0 or 1 among all
		// Unity messages; null means neither came.
		for (int i = 0; i < 200; i++) {
			for (String message : unityMessages()) {
				if (message.equals("ExtendCallback.onApkManagerHandler: 0") || message.equals("ExtendCallback.onApkManagerHandler: 1")) {
					return message.substring(message.length() - 1);
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	private void assertCompleteOnce(File done) throws Exception {
		assertEquals("0", waitForApkAnswer());
		for (String message : unityMessages()) {
			if (message.contains("loaded:")) {
				// Reads the loaded count out of a progress message such as total:50000,
				// loaded:30000, ...; every report must name the full total and never pass it,
				// which a restart appending to the old part would break.
				int loaded = Integer.parseInt(message.replaceAll(".*loaded:(\\d+),.*", "$1"));
				assertTrue(message, message.contains("total:50000,") && loaded <= 50000);
			}
		}
		// Byte-for-byte equality with APK shows that the part and the resumed tail joined at the
		// right offset, or that a restart replaced the part entirely.
		assertTrue(Arrays.equals(APK, Files.readAllBytes(done.toPath())));
	}

	@Test
	public void apkDownloadResumesFromTheStoredLengthThenInstallsAndDeletes() throws Exception {
		String url = serveApk(false);
		wifiOn();
		File done = leavePart(url, "7");

		// The last argument picks the action: 0 downloads here, 1 installs and 2 deletes below.
		game.onManageApk(url, "7", 0);
		assertCompleteOnce(done);
		assertTrue(unityMessages().contains("ExtendCallback.onApkManagerHandler: total:50000, loaded:50000, percent:100.0%"));

		game.onManageApk(url, "7", 1);
		// The install is checked as a view intent carrying the Android package MIME type.
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		game.onManageApk(url, "7", 2);
		// Mode 2 must remove the finished file.
		assertFalse(done.exists());
	}

	@Test
	public void apkDownloadFailureAnswersOne() throws Exception {
		wifiOn();
		// Nothing listens on loopback port 1, so the connection fails and the answer is 1.
		game.onManageApk("http://127.0.0.1:1/none.apk", "8", 0);
		assertEquals("1", waitForApkAnswer());
	}

	@Test
	public void apkDownloadFromAServerThatIgnoresTheRangeStartsOver() throws Exception {
		String url = serveApk(true);
		wifiOn();
		// This server sends the whole file with 200 even though a range is asked; finishing with
		// identical bytes means the 20000-byte part was dropped, not appended to.
		File done = leavePart(url, "9");
		game.onManageApk(url, "9", 0);
		assertCompleteOnce(done);
	}

	@Test
	public void apkDownloadWifiLostAndBackAtOnceGoesOnInOneThread() throws Exception {
		String url = serveApk(false);
		wifiOn();
		game.onManageApk(url, "10", 0);
		// Waits for a first progress report so the connectivity changes land mid-transfer.
		waitUntil(() -> lastUnityMessage() != null && lastUnityMessage().contains("loaded:"));
		wifi(NetworkInfo.State.DISCONNECTED);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The disconnect is delivered by idling the main looper before Wi-Fi comes back; a single
		// finished file whose progress never passes 50000 shows that two downloads did not write
		// at once.
		shadowOf(Looper.getMainLooper()).idle();
		wifi(NetworkInfo.State.CONNECTED);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertCompleteOnce(new File(Environment.getExternalStorageDirectory(), "LanveriaPool/boyaapool_v10.apk"));
	}

	@Test
	public void choosePicDialogStartsCameraOrGalleryAndSendsTheSavedPhoto() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		game.showChoosePicDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.photo_title), shadowOf(dialog).getTitle().toString());
		// The dialog offers three items; item 0 leads to the camera and item 1 to the gallery.
		assertEquals(3, shadowOf(dialog).getItems().length);
		shadowOf(dialog).clickOnItem(0);
		Intent camera = shadowOf(game).getNextStartedActivityForResult().intent;
		// The camera start is wrapped in a chooser, so its real action sits in EXTRA_INTENT.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) camera.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		game.showChoosePicDialog();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// Feeds a cropped 100x100 result under request code 2222; it is too small, so a toast
		// appears, yet it is still saved and sent.
		game.onActivityResult(2222, Activity.RESULT_OK, cropped);
		assertEquals("\t" + app.getString(R.string.photo_toosmall), ShadowToast.getTextOfLatestToast());
		String path = "/mnt/sdcard/Android/data/com.lanveria.billiards/files/image.png";
		assertEquals("ExtendCallback.onUploadPhotoHandler: " + path, lastUnityMessage());
		// The saved image is 350 pixels wide, so the small picture was scaled up rather than
		// rejected.
		assertEquals(350, BitmapFactory.decodeFile(path).getWidth());

		File saved = new File(path);
		saved.delete();
		// A directory in the file's place makes the save fail, and a failed save must send nothing
		// to Unity; the finally removes it so later saves work.
		saved.mkdir();
		try {
			int before = unityMessages().size();
			game.onActivityResult(2222, Activity.RESULT_OK, cropped);
			assertEquals("a photo that can't be saved isn't sent", before, unityMessages().size());
		} finally {
			saved.delete();
		}
	}

	@Test
	public void webPagesOpenFromTheGame() {
		game.getWebHelper().openPolicy();
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.company.example/PrivacyPolicy1.html", page.getStringExtra("activityUrl"));
	}

	@Test
	public void weiboLoginUsesTheCachedTokenOrSsoAndLogoutClearsIt() throws Exception {
		Oauth2AccessToken cached = new Oauth2AccessToken();
		cached.setUid("u1");
		cached.setToken("t1");
		cached.setExpiresTime(System.currentTimeMillis() + 60000);
		// The token expires a minute from now, so it is valid and login answers from the cache
		// without SSO.
		AccessTokenKeeper.writeAccessToken(game, cached);
		game.getWeiboHelper().loginWeibo();
		JSONObject sent = new JSONObject(lastUnityMessage().replace("ExtendCallback.onLoginSSOHandler: ", ""));
		assertEquals("u1", sent.getString("id"));
		assertEquals("t1", sent.getString("access_token"));

		game.getWeiboHelper().logoutWeibo();
		// Logout must leave the stored token invalid.
		assertFalse(AccessTokenKeeper.readAccessToken(game).isSessionValid());
		int before = unityMessages().size();
		game.getWeiboHelper().loginWeibo();
		// With no valid token and no Weibo app installed, login sends no message.
		assertEquals("without the Weibo app SSO answers cancelled", before, unityMessages().size());

		// Registering the Weibo SSO activity makes login take the SSO route, started for a result.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.sina.weibo", "com.sina.weibo.SSOActivity"));
		game.getWeiboHelper().loginWeibo();
		Intent sso = shadowOf(game).getNextStartedActivityForResult().intent;
		Intent answer = new Intent().putExtra("uid", "u2").putExtra("access_token", "t2").putExtra("expires_in", "3600");
		// Delivers the answer as the Weibo app would; its uid is sent to Unity and its token is
		// stored.
		shadowOf(game).receiveResult(sso, Activity.RESULT_OK, answer);
		assertEquals("u2", new JSONObject(lastUnityMessage().replace("ExtendCallback.onLoginSSOHandler: ", "")).getString("id"));
		assertEquals("t2", AccessTokenKeeper.readAccessToken(game).getToken());
	}

	@Test
	public void adRequestsReachGodSDKAdsWithTheChannel() {
		game.getLanveriaAdHelper().showRecommendBar();
		// The ad helper logs the channel it passes on to GodSDK ads.
		assertTrue(logged("Lanveria", "adsChannel =duomi"));
	}

	@Test
	public void analyticsEventReachesUmengUnlessTheJsonIsMalformed() {
		game.getGodSDKHelper().analyticsEvent("level_up", "{\"level\":3}");
		assertTrue(logged("GodSDK", "UmengAnalytic onEvent level_up"));
		game.getGodSDKHelper().analyticsEvent("broken", "{level");
		// Malformed JSON is caught and logged, and the event never reaches the analytics plugin.
		assertTrue(logged("Lanveria", "Analytics Event Error"));
		assertFalse(logged("GodSDK", "UmengAnalytic onEvent broken"));
	}

	@Test
	public void payWithoutPluginFailsAndLoginWithoutDefaultAnswersZero() {
		game.getLanveriaPay().payAiYouXi("o1", "6", "coins", "999");
		// With no payment plugin for this call, the answer is 3, the code PayPluginsTest treats as
		// unpaid.
		assertEquals("ExtendCallback.onPaymentHandler: 3", lastUnityMessage());
		game.getGodSDKHelper().login();
		// Login with no default plugin answers 0.
		assertEquals("ExtendCallback.onLoginGodSDKHandler: 0", lastUnityMessage());
	}

	@Test
	public void pushReceiverLogsItsTwoBroadcastsOnly() {
		app.sendBroadcast(new Intent("com.lanveria.godsdk.action.GodSDKPush.RECEIVE_RAW_DATA").putExtra("rawData", "hello"));
		app.sendBroadcast(new Intent("com.lanveria.godsdk.action.GodSDKPush.RECEIVE_REGISTRATION_ID").putExtra("registrationId", "r1"));
		assertTrue(logged("Lanveria", "receiveRawData == hello"));
		assertTrue(logged("Lanveria", "receiveRegistrationId == r1"));
		// An intent with any other action is ignored even when it carries rawData.
		new MyGodSDKPushReceiver().onReceive(app, new Intent("other").putExtra("rawData", "x"));
		assertFalse(logged("Lanveria", "receiveRawData == x"));
	}
}
