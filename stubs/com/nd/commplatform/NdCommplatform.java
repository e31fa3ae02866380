// Stand-in for the 91 platform SDK (a sign-in service). Nobody is signed in, so a switch of
// account answers cancelled and the version check answers "check failed" (code 0, result 4),
// unless a test's own calls set a signed-in account or another check result.
package com.nd.commplatform;

import android.content.Context;

import com.nd.commplatform.entry.NdAppInfo;

public class NdCommplatform {
	public static final int LOGIN_OK = 0;
	public static final int LOGIN_CANCELLED = -12;
	public static final int VERSION_CHECK_FAILED = 4;

	private static NdCommplatform instance;
	private static String[] testAccount;
	private static int[] testVersionCheck = { 0, VERSION_CHECK_FAILED };

	private NdAppInfo appInfo;
	private int screenOrientation;
	private String uin;
	private String nickName;
	private String checkSum;
	private String portraitPath;

	public class BaseInfo {
		public String getCheckSum() {
			return checkSum;
		}
	}

	public class MyInfo {
		public BaseInfo getNdMyBaseInfo() {
			return new BaseInfo();
		}
	}

	public static synchronized NdCommplatform getInstance() {
		if (instance == null) {
			instance = new NdCommplatform();
		}
		return instance;
	}

	/** Only tests call this: the account that signs in next (uin, nick name, checksum, portrait path), or null. */
	public static void setAccountForTest(String... account) {
		testAccount = account;
	}

	/** Only tests call this: the answer of the next version checks. */
	public static void setVersionCheckForTest(int code, int result) {
		testVersionCheck = new int[] { code, result };
	}

	public int initial(int flag, NdAppInfo appInfo) {
		this.appInfo = appInfo;
		return 0;
	}

	public void ndSetScreenOrientation(int orientation) {
		screenOrientation = orientation;
	}

	public void ndAppVersionUpdate(Context context, NdCallbackListener<Integer> listener) {
		listener.callback(testVersionCheck[0], testVersionCheck[1]);
	}

	public void ndSwitchAccount(Context context, NdMiscCallbackListener.OnLoginProcessListener listener) {
		if (testAccount == null) {
			listener.finishLoginProcess(LOGIN_CANCELLED);
			return;
		}
		uin = testAccount[0];
		nickName = testAccount[1];
		checkSum = testAccount[2];
		portraitPath = testAccount[3];
		listener.finishLoginProcess(LOGIN_OK);
	}

	public void ndLogout(int flag, Context context) {
		uin = null;
		nickName = null;
		checkSum = null;
		portraitPath = null;
	}

	public String getLoginUin() {
		return uin;
	}

	public String getLoginNickName() {
		return nickName;
	}

	public MyInfo ndGetMyInfo() {
		return new MyInfo();
	}

	/** Answers the portrait of the signed-in account when it is the one asked for. */
	public void ndGetPortraitPath(String uin, int size, String checkSum, Context context,
			NdCallbackListener<String> listener) {
		if (uin != null && uin.equals(this.uin)) {
			listener.callback(0, portraitPath);
		} else {
			listener.callback(-1, null);
		}
	}
}
