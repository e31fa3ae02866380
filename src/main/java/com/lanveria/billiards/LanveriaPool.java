/*
 * Unity host activity that wires platform services into the game. onCreate builds and initialises
 * GodSDKHelper, cancels any pending notification alarm and takes the shared ad helper. Lifecycle
 * callbacks are forwarded to ActivityAgent and, where present, to godsdkHelper and the ad helper.
 * Activity results go to ActivityAgent and also to the photo and weibo helpers, but only after
 * showChoosePicDialog or getWeiboHelper has stored them. Device info is sent to Unity's
 * "ExtendCallback" object. setNotificationPush schedules or cancels one wake-up broadcast to
 * LanveriaPoolReceiver.
 */
package com.lanveria.billiards;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.lanveria.ad.LanveriaAdHelper;
import com.lanveria.download.ApkManager;
import com.lanveria.godsdk.GodSDKHelper;
import com.lanveria.godsdk.core.ActivityAgent;
import com.lanveria.payment.LanveriaPay;
import com.lanveria.push.LanveriaPoolReceiver;
import com.lanveria.util.BDebug;
import com.lanveria.util.LanveriaUtils;
import com.lanveria.web.WebHelper;
import com.lanveria.weibo.WeiboHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class LanveriaPool extends UnityPlayerActivity {
	private PhotoHelper photo;
	private ApkManager apk;
	private GodSDKHelper godsdkHelper;
	private LanveriaAdHelper lanveriaAdHelper;
	private WeiboHelper weibo;

	public LanveriaAdHelper getLanveriaAdHelper() {
		// Returns null until onCreate has run.
		return lanveriaAdHelper;
	}

	/**
	 * 返回BoyaaPay对象
	 */
	public LanveriaPay getLanveriaPay() {
		return LanveriaPay.getLanveriaPay(this);
	}

	/**
	 * 获取设备信息
	 */
	public void getDeviceInfo() {
		String jsonBaseInfo = LanveriaUtils.getBaseInfo(this).toString();
		BDebug.print("Guest Info:" + jsonBaseInfo);
		UnityPlayer.UnitySendMessage("ExtendCallback", "onDeviceHandler",
				jsonBaseInfo);
	}

	public GodSDKHelper getGodSDKHelper() {
		return godsdkHelper;
	}

	/**
	 * 返回WebHelper对象
	 */
	public WebHelper getWebHelper() {
		return WebHelper.getWebHelper(this);
	}

	/**
	 * 返回WeiboHelper对象
	 */
	public WeiboHelper getWeiboHelper() {
		// Keeping the helper lets onActivityResult pass results to it; before this getter is
		// called, weibo stays null and gets no results.
		weibo = WeiboHelper.getWeiboHelper(this);
		return weibo;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BDebug.print("requestCode=" + requestCode + ", resultCode="
				+ resultCode);
		ActivityAgent.onActivityResult(this, requestCode, resultCode, data);
		// photo is only set by showChoosePicDialog, so results before any picture request skip it.
		if (photo != null) {
			photo.onActivityResult(requestCode, resultCode, data);
		}
		if (weibo != null) {
			weibo.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the back key is handled entirely by godsdkHelper.
		godsdkHelper.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		godsdkHelper = new GodSDKHelper(this);
		godsdkHelper.init();
		// A negative offset cancels any alarm left from an earlier run.
		setNotificationPush(-1, "");
		lanveriaAdHelper = LanveriaAdHelper.getLanveriaAdHelper(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityAgent.onDestroy(this);
		godsdkHelper.onDestroy();
		lanveriaAdHelper.onDestroy();
	}

	public void onManageApk(String url, String local, int action) {
		// The manager is built once, from the first url and local; later calls reuse it whatever
		// paths they pass.
		if (apk == null) {
			apk = new ApkManager(this, url, local);
		}
		// Action 0 downloads, 1 installs, 2 deletes; any other value does nothing.
		switch (action) {
		case 0: {
			apk.download();
			break;
		}
		case 1: {
			apk.installApk();
			break;
		}
		case 2: {
			apk.deleteApk();
			break;
		}
		default:
			break;
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ActivityAgent.onNewIntent(this, intent);

	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityAgent.onPause(this);
		godsdkHelper.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ActivityAgent.onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityAgent.onResume(this);
		godsdkHelper.onResume();
		// Coming back to the foreground cancels any scheduled notification.
		setNotificationPush(-1, "");
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityAgent.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityAgent.onStop(this);

	}

	/**
	 * 设置或取消定时通知, offset为秒数, 不大于0时取消
	 */
	public void setNotificationPush(int offset, String message) {
		BDebug.d("LanveriaPool", ">>> setNotificationPush:" + offset + "," + message);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(getApplicationContext(), LanveriaPoolReceiver.class);
		// The message extra travels with the broadcast to LanveriaPoolReceiver.
		intent.setAction("com.boyaapool.notification");
		intent.putExtra("message", message);

		// Request code 0 and the same intent give the same PendingIntent each time.
		// FLAG_UPDATE_CURRENT replaces its message, and cancel below matches it.
		PendingIntent sender = PendingIntent.getBroadcast(
				getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		long firstime = SystemClock.elapsedRealtime();
		// The offset in seconds becomes milliseconds in int arithmetic, so it must stay below
		// about 2147483. For example, offset 60 fires 60000 ms after now.
		firstime += offset * 1000;
		// An offset of zero or less cancels instead of scheduling.
		if (offset > 0) {
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime,
					sender);
		} else {
			alarmManager.cancel(sender);
		}
	}

	public void showChoosePicDialog() {
		// Storing the helper lets onActivityResult pass camera and crop results to it.
		photo = PhotoHelper.getPhotoHelper(this);
		photo.showChoosePicDialog();
	}
}
