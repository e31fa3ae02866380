/*
 * What GodSDKAccount needs from an account plugin: the loginTag it is picked by, its sign-in
 * state, login, logout and switch actions that answer an AccountListener, and a float view used
 * only when isFloatViewRequired is true.
 */
package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.AccountListener;

public interface AccountPluginProtocol {
	String getLoginTag();

	String getUserID(Activity activity);

	boolean isLogined(Activity activity);

	void login(Activity activity, AccountListener listener);

	void logout(Activity activity, AccountListener listener);

	void switchAccount(Activity activity, AccountListener listener);

	boolean isSupportLogout();

	boolean isSupportSwitchAccount();

	boolean isFloatViewRequired();

	void showFloatView(Activity activity);

	void hideFloatView(Activity activity);
}
