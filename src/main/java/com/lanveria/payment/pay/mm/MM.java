/*
 * Runs an SMS purchase through the SMSPurchase singleton and acts as its purchase listener.
 * doLanveriaPayment reads the pay code, app id, app key and order id from the parameter map, sets
 * the app info with a skin number, shows a wait dialog and places the order. SMSPurchase then
 * reports to onBillingFinish, which maps code 1001 to success and anything else to failure. The
 * result callback and order fields stay on the instance between placing the order and the billing
 * result.
 */
package com.lanveria.payment.pay.mm;

import android.content.Context;
import android.util.Log;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayable;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BProgressDialogUtil;
import com.lanveria.payment.util.BUtility;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class MM implements LanveriaPayable, OnSMSPurchaseListener {
	private Context mContext;

	private LanveriaPayResultCallback mCallback;
	private SMSPurchase mPurchase;
	

	private String mOrderId = "";
	private String mAppMMId = "";
	private String mAppKey = "";
	private String mPayCode = "";
	public static final String TAG = MM.class.getSimpleName();
		
	public MM(Context context) {
		mContext = context;
		 
	}


	@Override
	public void doLanveriaPayment(String prepayId, String callbackURL,
			HashMap<String, String> paramMap, LanveriaPayResultCallback callback) {
		mCallback = callback;

		mPayCode = BUtility.getResult(paramMap, "paycode");
		mAppMMId = BUtility.getResult(paramMap, "appmmid");
		mAppKey = BUtility.getResult(paramMap, "appkey");
		BDebug.d(MM.class.getSimpleName(), "mPayCode:" + mPayCode
				+ "    mAppMMId:" + mAppMMId);
		mOrderId = BUtility.getResult(paramMap, "order");

		Log.d(TAG, "mPayCode = " + mPayCode);

		mPurchase = SMSPurchase.getInstance();

		// 皮肤编号从1开始，非法时使用默认皮肤
		try {
			String skinStr = BUtility.getResult(paramMap, "skin");
			int skinNum = Integer.valueOf(skinStr);
			int[] skins = new int[] { 1, 2, 3 };
			// The skin is picked from {1, 2, 3} at index skinNum - 1, so "2" gives 2. A value of
			// "0", "4", a non-number or a missing value throws here and falls to skin 1 in the
			// catch.
			mPurchase.setAppInfo(mAppMMId, mAppKey, skins[skinNum - 1]);
		} catch (Exception e) {
			mPurchase.setAppInfo(mAppMMId,
					mAppKey, 1);
		}

		BProgressDialogUtil.showDialog(mContext, null, "\u8bf7\u7a0d\u540e");

		try {
			// This object is passed as the listener, so the outcome arrives later in
			// onBillingFinish; only an exception thrown while placing the order is reported as a
			// failure right here.
			mPurchase.smsOrder(mContext, mPayCode, this, mOrderId);
		} catch (Exception e) {
			e.printStackTrace();
			mCallback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, "");
		} finally {
			// The dialog is closed as soon as smsOrder returns or throws, and onBillingFinish
			// closes it again.
			BProgressDialogUtil.closeDialog(mContext);
		}
	}

	@Override
	public void onBillingFinish(int code, HashMap info) {
		BDebug.i(TAG, "onBillingFinish, code: " + code + ", map: "
				+ info);
		// Success needs both code 1001 and a non-null info map. The Paycode/TradeID string built
		// below only goes to the log.
		if (code == 1001 && info != null) {
			String result = "";
			// 返回信息说明请查看返回码说明。
			String paycode = (String) info.get("Paycode");
			if (paycode != null && paycode.trim().length() != 0) {
				result += ",Paycode:" + paycode;
			}
			String tradeID = (String) info.get("TradeID");
			if (tradeID != null && tradeID.trim().length() != 0) {
				result += ",tradeid:" + tradeID;
			}
			BDebug.i(TAG, "result: " + result);
			if (mCallback != null) {
				// The trade ID is passed as the message and is null when the map has no TradeID
				// entry.
				mCallback.onSuccess(LanveriaPayResultCodes.STATUS_SUCCESS, tradeID);
			}
		} else {
			if (mCallback != null)
				mCallback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, "");
			else {
				

				// With no callback, a failure is recorded as ptype "2"; a success with no callback
				// is only logged.
				PayDataUtility.setPtype("2");
				PayDataUtility.addPayData("reback", "", "");

			}
		}
		BProgressDialogUtil.closeDialog(mContext);
	}

	@Override
	public void onInitFinish(int code) {
		// Only logs the init code and its reason text; nothing else in this class depends on this
		// result.
		BDebug.i(TAG, "onInitFinish code: " + code);
		BDebug.i(TAG, "onInitFinish result: " + SMSPurchase.getReason(code));
	}

	

}
