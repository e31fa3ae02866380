/*
 * Routes a payment request to a channel handler chosen by a numeric mode string. requestCommon
 * passes the mode, parameter map and result callback to requestPay, which parses the mode and
 * switches on the PAY_* codes; a mode that fails to parse or matches no case only shows a toast.
 * Some channels first create an order in a background task and then pay from its result through a
 * LanveriaOrderCreateCallback, while others build the channel object and pay directly. Channel
 * objects are created per request, share only the Activity held by the proxy, and receive the
 * caller's callback unchanged.
 */
package com.lanveria.payment.pay.proxy;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.lanveria.payment.pay.aidongman.AiDongMan;
import com.lanveria.payment.pay.alipay.AlipayMiniOrderCallback;
import com.lanveria.payment.pay.interfaces.LanveriaOrderCreateCallback;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.liantongwo.LianTongPay;
import com.lanveria.payment.pay.mm.MM;
import com.lanveria.payment.pay.tenpay.TenPay;
import com.lanveria.payment.pay.tenpay.TenPayCreateOrderTask;
import com.lanveria.payment.pay.tianyikongjian.TianYiKongJian;
import com.lanveria.payment.pay.unioncredit.UnionCreditPayCreateOrderTask;
import com.lanveria.payment.pay.unioncredit.UnionCreditPayWrapper;
import com.lanveria.payment.pay.unionpay.UnionPayCreateOrderTask;
import com.lanveria.payment.pay.unionpay.UnionPayWrapper;
import com.lanveria.payment.pay.wechat.WeChatRequestor;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BUtility;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LanveriaPayProxy {
	public static final String TAG = LanveriaPayProxy.class.getSimpleName();
	public static final String APP_FLASH_PAY_KEY = "APP_FLASH_PAY_KEY";
	/**
	 * These are key names for the parameter map. LianTongPay and MM read their values with the
	 * same literal strings (for example order, cpcode, appmmid, paycode) rather than through these
	 * constants.
	 */
	public static final String KEY_APP_ID = "appid";
	public static final String KEY_APP_MM_ID = "appmmid";
	public static final String KEY_APP_MM_KEY = "appkey";
	// FeeType
	public static final String KEY_FEE_TYPE = "FeeType";
	// command
	public static final String KEY_COMMAND_CODE = "command";
	// PackageId
	public static final String KEY_PACKAGE_ID = "PackageID";
	// ConsumeCode
	public static final String KEY_CONSUME_CODE = "ConsumeCode";
	// BusinessCode
	public static final String KEY_BUSINESS_CODE = "busiCode";
	// CpServiceId
	public static final String KEY_CP_SERVICE_ID = "CPServiceID";
	// CPID
	public static final String KEY_CPID = "CPID";

	// CPSign
	public static final String KEY_CP_SIGN = "CPSign";
	// CPParam
	public static final String KEY_CP_PARAM = "CPParam";

	// FID
	public static final String KEY_FID = "FID";

	public static final String KEY_ORDER_ID = "order";
	public static final String KEY_CP_CODE = "cpcode";
	public static final String KEY_VAC_CODE = "vacCode";
	public static final String KEY_CP_ID = "cpid";
	public static final String KEY_WO_APPID = "woAppid";
	public static final String KEY_T = "t";
	public static final String KEY_SWHY_SOFTCODE = "softcode";
	public static final String KEY_SWHY_KEYS = "keys";
	public static final String KEY_PRODUCT_NAME = "desc";
	public static final String KEY_SUM = "amt";
	public static final String KEY_PID = "pid";
	public static final String KEY_SITE_ID = "sid";
	public static final String KEY_SITE_USER_ID = "sitemid";
	public static final String KEY_APP_CODE = "APPCODE";
	public static final String KEY_APP_SECRET = "APSECRET";
	public static final String KEY_RCV_NUMBER = "telphone";
	public static final String KEY_APP_TIANYI_ID = "APPID";
	public static final String KEY_SIG = "sig";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_SIM = "sim";
	public static final String KEY_IP = "ip";
	public static final String KEY_GPS = "gps";
	public static final String KEY_MM_PAY_CODE = "paycode";
	public static final String KEY_MID = "mid";
	public static final String KEY_PRODUCT_TYPE = "ptype";
	/**
	 * These mode codes are compared with the parsed pmode in requestPay. Codes with no case there,
	 * such as PAY_TYPE_ALIPAY (4) or PAY_FMM (195), reach the default branch and only show a
	 * toast.
	 */
	public static final int PAY_TYPE_SMS_GENERICS = 0;

	public static final int PAY_LIAN_TONG = 109;
	public static final int PAY_TYPE_ALIPAY = 4;

	public static final int PAY_TYPE_EHOO_PAY = 15;
	public static final int PAY_TYPE_SANWANGHEYI = -1;
	public static final int PAY_TYPE_ALIPAY_LITE = 244;
	/**
	 * This code and PAY_TYPE_ALIPAY_LITE (244) both go to requestAlipay.
	 */
	public static final int PAY_TYPE_ALIPAY_DEFAULT = -111;
	public static final int PAY_TYPE_MO9_PAY = 29;
	public static final int PAY_TYPE_UNION_PAY = 20;
	public static final int PAY_TYPE_LIANDONGYOUSHI = 36;
	public static final int PAY_TYPE_UNION_CREDIT_PAY = 131;
	public static final int PAY_TYPE_CHONGZHIKA = 30;
	public static final int PAY_TYPE_YIDONGJIDI = 31;
	public static final int PAY_TYPE_YIDONGJIDI_SMS = 292;
	public static final int PAY_TYPE_TIANYIKONGJIAN = 117;
	public static final int PAY_TYPE_WECHAT = 171;
	public static final int PAY_AI_DONG_MAN = 282;
	public static final int PAY_TYPE_HUAJIAN_PAY = 28;
	public static final int PAY_TYPE_TENPAY = 33;
	public static final int PAY_TYPE_HUAFUBAO = 35;
	public static final int PAY_YO = 165;
	public static final int PAY_SKYMOBI = 191;
	public static final int PAY_TYPE_MM = 218;
	public static final int PAY_FMM = 195;

	/**
	 * The Activity is used as the Context for each channel object, task and toast created here.
	 */
	private Activity mContext;

	public LanveriaPayProxy(Activity context) {
		mContext = context;
	}

	private void requestAlipay(HashMap<String, String> paramMap,
			final LanveriaPayResultCallback callback) {
		// No LanveriaOrderCreateCallback is involved here; AlipayMiniOrderCallback receives the
		// result callback itself and is run with the parameter map.
		new AlipayMiniOrderCallback(mContext, callback).execute(paramMap);
	}

	private void requestMo9Pay(HashMap<String, String> paramMap,
			final LanveriaPayResultCallback callback) {
	}

	private void requestUnionPay(final HashMap<String, String> paramMap,
			final LanveriaPayResultCallback callback) {
		// This runs in two steps: the task creates an order from paramMap, then onCallback starts
		// UnionPayWrapper with the returned string as its second argument. The result callback is
		// handed to both the task and the wrapper.
		new UnionPayCreateOrderTask(mContext,
				new LanveriaOrderCreateCallback<String>() {

					@Override
					public void onCallback(String result) {
						// A null result starts no payment, and this listener reports nothing to
						// the callback in that case.
						if (result != null) {
							decodeOrderId(result);

							new UnionPayWrapper(mContext).doLanveriaPayment("",
									result, paramMap, callback);
						}

					}

					// Returns the text of the first child of the first merchantOrderId element.
					// Malformed XML or a missing element throws inside the try and is caught, so
					// the method returns null.
					private String decodeOrderId(String strData) {
						String tn = null;
						try {
							Document document = BUtility.parseXmlStrToDoc(strData);
							NodeList TN = document
									.getElementsByTagName("merchantOrderId");

							Node childNode = TN.item(0).getChildNodes().item(0);

							tn = childNode.getNodeValue();

						} catch (Exception e) {
							e.printStackTrace();
						}
						return tn;
					}
				}, callback).execute(paramMap);
	}

	private void requestUnionCreditPay(final HashMap<String, String> paramMap,
			final LanveriaPayResultCallback callback) {
		// Follows the same two-step flow as requestUnionPay but does not parse the result: the raw
		// string goes to UnionCreditPayWrapper as its second argument.
		new UnionCreditPayCreateOrderTask(mContext,
				new LanveriaOrderCreateCallback<String>() {

					@Override
					public void onCallback(String result) {
						if (result != null) {

							new UnionCreditPayWrapper(mContext)
									.doLanveriaPayment("", result, paramMap,
											callback);
						}

					}
				}, callback).execute(paramMap);
	}

	private void requestTenPay(final HashMap<String, String> paramMap,
			final LanveriaPayResultCallback callback) {
		TenPay tenPay = new TenPay(mContext);
		// When isApkInstalled() is false, installApk() runs and no order is created, and this
		// branch calls nothing on the callback.
		if (!tenPay.isApkInstalled())
			tenPay.installApk();
		else
			new TenPayCreateOrderTask(mContext,
					new LanveriaOrderCreateCallback<String>() {

						@Override
						public void onCallback(String result) {
							if (result != null) {
								// Here the order result is the first argument, whereas the
								// UnionPay paths pass it second; a second TenPay instance is
								// created to make the payment.
								new TenPay(mContext).doLanveriaPayment(result, "",
										paramMap, callback);
							}

						}
					}, callback).execute(paramMap);
	}

	private void requestTianYiKongJian(final HashMap<String, String> paramMap,
			final LanveriaPayResultCallback callback) {
		// There is no order step: the first two arguments are empty strings, and all data comes
		// from paramMap.
		new TianYiKongJian(mContext).doLanveriaPayment(
				"",
				"",
				paramMap, callback);
	}

	private void requestMM(final HashMap<String, String> paramMap, final LanveriaPayResultCallback callback) {
		Log.d(TAG, "MM");
		// A new MM is created per request, so its stored order id, pay code and callback belong to
		// this request only.
		new MM(mContext).doLanveriaPayment(
				"",
				"",  
					paramMap, callback);
	}

	private void requestSanWangHeYi(final HashMap<String, String> paramMap,
			final LanveriaPayResultCallback callback) {

	}

	/**
	 * Public entry point; all routing happens in requestPay.
	 */
	public void requestCommon(String pmode,
			HashMap<String, String> paramMap,
			LanveriaPayResultCallback callback) {

		requestPay(pmode, paramMap, callback);
	}

	private void requestPay(String pmode,
			HashMap<String, String> paramMap,
			LanveriaPayResultCallback callback) {
		int type;
		try {
			// Integer.parseInt throws NumberFormatException for a null, blank or non-numeric mode
			// such as "abc". The request then ends after a toast without calling the callback.
			type = Integer.parseInt(pmode);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, BConstant.getParamFormatError(mContext, "paramFormatError"), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		Log.d(TAG, "type = " + type);
		// For example, "218" goes to requestMM, "109" to requestLianTong, and both "-111" and
		// "244" to requestAlipay, while "4" hits the default toast.
		switch (type) {
		case PAY_TYPE_UNION_PAY:
			requestUnionPay(paramMap, callback);
			break;
		case PAY_TYPE_UNION_CREDIT_PAY:
			requestUnionCreditPay(paramMap, callback);
			break;
		case PAY_TYPE_ALIPAY_DEFAULT:
		case PAY_TYPE_ALIPAY_LITE:
			requestAlipay(paramMap, callback);
			break;
		case PAY_TYPE_SANWANGHEYI:
			requestSanWangHeYi(paramMap, callback);
			break;
		case PAY_TYPE_MO9_PAY:
			requestMo9Pay(paramMap, callback);
			break;
		case PAY_TYPE_TENPAY:
			requestTenPay(paramMap, callback);
			break;
		case PAY_LIAN_TONG:
			requestLianTong(paramMap, callback);
			break;
		case PAY_TYPE_TIANYIKONGJIAN:
			requestTianYiKongJian(paramMap, callback);
			break;
		case PAY_TYPE_WECHAT:
			requestWeChatPay(paramMap, callback);
			break;
		case PAY_AI_DONG_MAN:
			// Unlike the other direct channels, this one passes null rather than empty strings for
			// the first two arguments.
			new AiDongMan(mContext).doLanveriaPayment(null, null, paramMap,
					callback);
			break;
		case PAY_TYPE_MM:
			requestMM(paramMap, callback);
			break;
		default:
			// An unmatched code also ends here without calling the callback.
			Toast.makeText(mContext,
					BConstant.getPaymentchannelError(mContext, "paymentchannelError"), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	private void requestWeChatPay(HashMap<String, String> jsonResult,
			LanveriaPayResultCallback callback) {
		// The Activity, map and callback go straight to WeChatRequestor, with no order step here.
		new WeChatRequestor().requestPay(mContext, jsonResult, callback);
	}

	private void requestLianTong(HashMap<String, String> jsonResult,
			LanveriaPayResultCallback callback) {
		// A fresh LianTongPay is made on each request, but its static hasInit flag still limits
		// SDK init to the first such request.
		new LianTongPay(mContext)
				.doLanveriaPayment(jsonResult, callback);
	}
}
