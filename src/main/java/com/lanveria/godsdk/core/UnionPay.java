/*
 * Adapts the UnionPay payment plugin to the SDK's plugin protocol. initSDK turns the configured
 * mode into the mode string that UnionpayUtils uses, and the inner IAP object's pay reads a
 * transaction number from JSON and starts the payment activity. The outcome returns through the
 * lifecycle listener's onActivityResult, which maps the "pay_result" extra to onPaySuccess or
 * onPayFailed. Those report to the listener saved by the latest pay call, so pay must run before
 * any result arrives. The listener field is accessed under a lock on UNIONPAY_PMODE, and callbacks
 * are posted to the main thread.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银联充值
 *
 */
public class UnionPay implements SDKPluginProtocol{
	
	/**
	 * Payment mode code returned by getPmode and passed with every callback; the same constant is
	 * the lock object around mIAPListener.
	 */
	public static final String UNIONPAY_PMODE = "198";

	/**
	 * 支付结果监听
	 */
	private IAPListener mIAPListener;
	
	private UnionPayIAP mUnionPayIAP= null;
	
	private ActivityLifeCycleListener mLifeListener = null;
	
	public UnionPay() {
		mUnionPayIAP = new UnionPayIAP();
		
		mLifeListener = new ActivityLifeCycleListener() {
			
			@Override
			public void onStop(Activity activity) {
			}
			
			@Override
			public void onStart(Activity activity) {
			}
			
			@Override
			public void onResume(Activity activity) {
			}

			@Override
			public void onRestart(Activity activity) {
			}

			@Override
			public void onPause(Activity activity) {
			}

			@Override
			public void onNewIntent(Activity activity, Intent intent) {
			}

			@Override
			public void onDestroy(Activity activity) {
			}

			@Override
			public void onCreate(Activity activity) {
			}

			@Override
			public void onActivityResult(Activity activity, int requestCode,
					int resultCode, Intent intent) {
				// A callback is produced only when the intent is non-null, has extras and has a
				// non-empty "pay_result"; any other value, such as an unrecognised string, is
				// ignored and the listener hears nothing.
				if(null!=intent){
					GodSDK.getInstance().getDebugger().d("UnionPay onActivityResult requestCode ="+requestCode+" resultCode="+resultCode + "data="+intent);

					if (null != intent.getExtras()) {
						String msg = intent.getExtras().getString("pay_result");
						if(!TextUtils.isEmpty(msg)){
							// Matching ignores case: "SUCCESS" reports success, "fail" gives
							// sub-status 20100, and "cancel" gives 20101.
							if(msg.equalsIgnoreCase("success")){
								onPaySuccess();
							} else if(msg.equalsIgnoreCase("fail")){
								onPayFailed(20100);
							}else if(msg.equalsIgnoreCase("cancel")){
								onPayFailed(20101);
							}						
						}
					}
				}
			}
		};
	}
	
	
	/**
	 * Reports success with main and sub status 20000; nothing is sent when no pay call has set a
	 * listener yet.
	 */
	public void onPaySuccess(){
		synchronized (UNIONPAY_PMODE) {
			if (mIAPListener != null) {
				GodSDK.runOnMainThread(new Runnable() {
					
					@Override
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(20000);
						status.setSubStatus(20000);
						status.setMsg("UnionPay支付成功");
						mIAPListener.onPaySuccess(status, UnionPay.UNIONPAY_PMODE);
					}
				});
			}			
		}
	}
	
	/**
	 * Failure counterpart of onPaySuccess: main status 20100 plus the caller's sub-status, e.g.
	 * 20101 for a user cancel.
	 */
	public void onPayFailed(final int subStatus){
		synchronized (UNIONPAY_PMODE) {
			if(mIAPListener != null){
				GodSDK.runOnMainThread(new Runnable() {
					
					@Override
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(20100);
						status.setSubStatus(subStatus);
						status.setMsg("UnionPay支付失败");
						mIAPListener.onPayFailed(status, UnionPay.UNIONPAY_PMODE);
					}
				});
			}
		}
	}
	
	@Override
	public ActivityLifeCycleListener getActivityLifeCycleListener() {
		return mLifeListener;
	}

	@Override
	public Object getPluginByType(PluginType type) throws Exception {
		Object pluginInterface = null;
		switch (type) {
		case IAP:
			pluginInterface = mUnionPayIAP;
			break;
		default:
			break;
		}
		return pluginInterface;
	}
	
	public class UnionPayIAP implements IAPPluginProtocol{

		@Override
		public String getPmode() {
			return UnionPay.UNIONPAY_PMODE;
		}

		@Override
		public String isLoginRequired() {
			return null;
		}

		@Override
		public void pay(final Activity activity, final String params, final IAPListener listener) {
			
			try {
				// The listener is stored before params are parsed, so it stays registered even
				// when parsing fails below.
				synchronized (UNIONPAY_PMODE) {
					UnionPay.this.mIAPListener = listener;
				}
				
				GodSDK.getInstance().getDebugger().e("UnionPayIAP pay params="+params);
				JSONObject jsObj = new JSONObject(params);
				// params must be a JSON object holding a "tn" string, e.g. {"tn":"123"}; malformed
				// JSON or a missing key throws JSONException, which is reported as failure 20103
				// with the stack trace in the message.
				String orderId = jsObj.getString("tn");
				GodSDK.getInstance().getDebugger().e("UnionPayIAP pay tn="+orderId);
				UnionpayUtils.pay(activity, orderId);
			} catch (JSONException e) {
				final String exceptionMsg = printExceptionMsg(e);
				GodSDK.getInstance().getDebugger().e("UnionPay支付异常="+exceptionMsg);

				if (listener != null) {
					GodSDK.runOnMainThread(new Runnable() {
						
						@Override
						public void run() {
							CallbackStatus status = CallbackStatus.obtain();
							status.setMainStatus(20100);
							status.setSubStatus(20103);
							status.setMsg("UnionPay支付参数错误:"+exceptionMsg);
							listener.onPayFailed(status, getPmode());
						}
					});
				}
			}
			
		}
		
	}
	
	
	/**
	 * 处理订单号为21位：过长取末尾21位，不足后边附加'0'
	 * @param orderId 传入的订单号字符串
	 * @return 处理后的orderId
	 */
	private String handleOrderId(String orderId){
		String mOrderId=null;
		int oLength;
		if (orderId.length() > 21) {
			mOrderId = orderId.substring(orderId.length() - 21);
		} else if (orderId.length() < 21) {
			oLength= orderId.length();
			int addLength =21-oLength;
			StringBuffer sbBuffer = new StringBuffer();
			for(int i=0;i<addLength;i++){
				sbBuffer.append("0");
			}	
			mOrderId = orderId +sbBuffer.toString();
		} else {
			mOrderId = orderId;
		}
		GodSDK.getInstance().getDebugger().i("--->UniPayIAP pay mOrderId= "+mOrderId);
		return mOrderId;
	}

	@Override
	public boolean initSDK(Activity activity, Map<String, String> params,SDKListener listener) {
		// Takes the first character of "mode" as a digit and subtracts one, so "1" gives "00" and
		// "2" gives "01"; a missing key or a non-digit first character throws out of this method,
		// since nothing here catches it.
		String mode = params.get("mode");
		 UnionpayUtils.MODE = "0"+(Integer.parseInt(mode.substring(0, 1))-1);
		return true;
	}


	@Override
	public void quit(Activity activity, SDKListener listener) {
	}


	@Override
	public boolean isQuitRequired() {
		return false;
	}


	@Override
	public void release(Activity activity) {
	}
	
	/**
	 * Builds one string from the stack trace of e followed by the trace of each cause down the
	 * chain, used for logging and for pay's failure message.
	 */
	public String printExceptionMsg(Throwable e){
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		Throwable cause = e.getCause();
		while(cause != null){
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		pw.close();
		return sw.toString();
	}
	
}
