/*
 * Pays through the TenPay app's service: the token passed as prepayId goes straight to
 * TenpayService.pay, whose single result code becomes success or failure on the callback.
 * isApkInstalled and installApk let a caller check for the app and send the user to install it
 * first.
 */
package com.lanveria.payment.pay.tenpay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.tenpay.android.TenpayService;

import java.util.HashMap;

/**
 * Pays a TenPay order (its token comes as prepayId) through the TenPay app.
 */
public class TenPay implements LanveriaPayable {
	private static final String TENPAY_PACKAGE = "com.tenpay.android.service";
	private final Activity mActivity;

	public TenPay(Activity activity) {
		mActivity = activity;
	}

	/**
	 * The package manager's NameNotFoundException is the not-installed answer; any found package
	 * info means installed.
	 */
	public boolean isApkInstalled() {
		try {
			mActivity.getPackageManager().getPackageInfo(TENPAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Opens the app store's page of the TenPay app to install it. */
	public void installApk() {
		mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + TENPAY_PACKAGE)));
	}

	@Override
	public void doLanveriaPayment(String prepayId, String callbackURL, HashMap<String, String> paramMap,
			final LanveriaPayResultCallback callback) {
		TenpayService.pay(mActivity, prepayId, new TenpayService.PayListener() {
			@Override
			public void onPayResult(int code, String msg) {
				// Only PAY_OK counts as paid, and every other code is a failure carrying TenPay's
				// msg. callbackURL and paramMap are not read.
				if (code == TenpayService.PAY_OK) {
					callback.onSuccess(LanveriaPayResultCodes.STATUS_SUCCESS, msg);
				} else {
					callback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, msg);
				}
			}
		});
	}
}
