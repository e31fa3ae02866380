/*
 * Starts an SMS payment through the Utils SDK singleton. doLanveriaPayment reads channel settings
 * and item data from the parameter map, initialises the SDK only while the static hasInit flag is
 * false, and then issues the pay call with an order id padded or cut to 24 characters. Results
 * arrive in PayResultListener, which reports to the callback stored for the call and then clears
 * it. If no callback is held, the listener records the result through PayDataUtility instead.
 */
package com.lanveria.payment.pay.liantongwo;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BUtility;
import com.unicom.dcLoader.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class LianTongPay {

	private Context mContext;
	Format format = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * This flag is static, so every instance shares it, and this class never resets it; later
	 * instances skip init and keep the listener registered by the first instance.
	 */
	public static boolean hasInit = false;
	/**
	 * This is set by each doLanveriaPayment call and cleared by the listener after it reports, so
	 * later results for that instance go to the PayDataUtility branch.
	 */
	private LanveriaPayResultCallback mCallback;
	// 短信发送结果提醒
	public static final int SUCCESS = 1;
	public static final int FAILED = 2;
	public static final int CANCEL = 3;
	public static final int OTHERPAY = 6;
	public static final int ALIPAY_WAP = 7;

	public LianTongPay(Context context) {
		mContext = context;
	}

	public void doLanveriaPayment(HashMap<String, String> jsonResult,
			LanveriaPayResultCallback callback) {

		mCallback = callback;

		String orderid = BUtility.getResult(jsonResult, "order");

		String appid = BUtility.getResult(jsonResult, "woAppid");// 由沃商店分配的应用编号
		String cpCode = BUtility.getResult(jsonResult, "cpcode");
		String cpId = BUtility.getResult(jsonResult, "cpid");
		String vacCode = BUtility.getResult(jsonResult, "vacCode");// 该用户要购买道具的VAC码
		String customCode = BUtility.getResult(jsonResult, "consumeCode");// 该用户要购买道具的商户计费编码

		String logInfo = appid + "&cpCode=" + cpCode // 调试使用
				+ "&cpId=" + cpId + "&vacCode=" + vacCode + "&customCode="
				+ customCode;
		BDebug.d("LianTongPay", logInfo);

		String unionUrl = BConstant.getLianTongWoUrl(mContext, "union_url");
		String desc = BUtility.getResult(jsonResult, "desc");
		String pamount = BUtility.getResult(jsonResult, "amt");// 道具价格
		String company = BUtility.getResult(jsonResult, "company");// 公司名
		String phone = BUtility.getResult(jsonResult, "phone");// 电话
		String game = BUtility.getResult(jsonResult, "gamename");// 游戏名称
		BDebug.d("LianTongPay", unionUrl + desc + "   " + pamount + "   "
				+ company + "   " + phone + "   " + game);

		// SDK只需初始化一次
		if (!hasInit) {
			// The listener created here is bound to this instance, so results delivered through it
			// read this instance's mCallback, even when a later LianTongPay makes the payment.
			Utils.getInstances().init(mContext, appid, cpCode, cpId, company,
					phone, game, new PayResultListener());
			hasInit = true;
		}

		// Unlike init, setBaseInfo runs on every payment, so each call applies the current
		// union_url value.
		Utils.getInstances().setBaseInfo(mContext, true, false, unionUrl);
		Utils.getInstances()
				.pay(mContext, vacCode, // 该用户要购买道具的VAC码
						customCode, // 该用户要购买道具的商户计费编码
						desc,
						pamount, // 道具价格
						handleOrderId(orderid), // 补齐或截取为24位的订单号
						"uid",
						Utils.VacMode.single,
						new PayResultListener());
	}

	/**
	 * Forces the order id to exactly 24 characters: a longer id keeps only its last 24, and a
	 * shorter one gets '0' appended on the right. For example, a 30-character id loses its first 6
	 * characters, and "A12345" (6 chars) gets 18 zeros. orderId must be non-null because length()
	 * is called on it directly.
	 */
	private String handleOrderId(String orderId) {
		String mOrderId = "";
		if (orderId.length() > 24) {
			mOrderId = orderId.substring(orderId.length() - 24);
		} else if (orderId.length() < 24) {
			int oLength = orderId.length();
			int addLength = 24 - oLength;
			StringBuffer sbBuffer = new StringBuffer();
			int count = 0;
			// count++ < addLength makes the loop run exactly addLength times.
			while (count++ < addLength) {
				sbBuffer.append("0");
			}
			mOrderId = orderId + sbBuffer.toString();
		} else {
			mOrderId = orderId;
		}
		Log.d("mOrderId", mOrderId);
		return mOrderId;
	}

	class PayResultListener implements Utils.UnipayPayResultListener {
		// 短信发送结果提醒
		@Override
		public void PayResult(String paycode, int flag, int flag2, String error) {
			// Only flag values 1, 2 and 3 are handled; paycode, flag2 and error are ignored. Any
			// other flag, including OTHERPAY and ALIPAY_WAP, touches neither the callback nor
			// PayDataUtility.
			switch (flag) {
			case SUCCESS:
				Toast.makeText(mContext, "\u652f\u4ed8\u77ed\u4fe1\u53d1\u9001\u6210\u529f", Toast.LENGTH_SHORT)
						.show();
				if (mCallback != null) {
					mCallback.onSuccess(LanveriaPayResultCodes.STATUS_SUCCESS, "");
					// Clearing the callback makes a repeated result for this instance fall to the
					// else branch instead of notifying the caller twice.
					mCallback = null;
				} else {
					// With no callback held, the outcome is recorded instead: ptype "1" here for
					// success, and "2" in the failure case.
					PayDataUtility.setPtype("1");
					PayDataUtility.addPayData("reback", "", "");
				}
				break;
			case FAILED:// 短信发送失败
				Toast.makeText(mContext, "\u652f\u4ed8\u77ed\u4fe1\u53d1\u9001\u5931\u8d25", Toast.LENGTH_SHORT).show();
				if (mCallback != null) {
					mCallback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, "");
					mCallback = null;
				} else {
					PayDataUtility.setPtype("2");
					PayDataUtility.addPayData("reback", "", "");
				}
				break;
			case CANCEL:// 用户取消
				if (mCallback != null) {
					mCallback.onFailure(LanveriaPayResultCodes.STATUS_CANCEL, "");
					mCallback = null;
				}else {
					// A cancel with no callback records only the reback entry; no ptype is set,
					// unlike the success and failure cases.
					PayDataUtility.addPayData("reback", "", "");
				}
			}
		}
	}
}
