/*
 * Adapts the Purchase singleton from the mm.purchasesdk library to the plugin protocol. The
 * constructor builds the lifecycle hooks, the Purchase handle and the inner IAP object. initSDK
 * reads the config map, sets the app info and starts the library's init with the shared purchase
 * listener. After that listener's onInitFinish sets isInit, pay places orders through the same
 * listener, and its onBillingFinish turns each result code into a success or failure callback
 * posted to the main thread. A static statistics flag, set during init, decides whether the resume
 * and pause hooks reach MobileAgent.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;
import com.chinaMobile.MobileAgent;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.json.JSONObject;

public class MMBilling implements SDKPluginProtocol {

    static final String TAG = MMBillingIAP.class.getSimpleName();
    /**
     * Payment-mode string that getPmode returns with every pay success or failure callback.
     */
    public static final String PMODE = "218";
    private ActivityLifeCycleListener mActivityLifeCycleListener;// Activity生命周期响应
    private MMBillingIAP mMMBillingIAP;
    /**
     * Set to true by onInitFinish whatever its return code; until then pay shows a toast instead
     * of ordering.
     */
    private boolean isInit;
    private Purchase mPurchase;
    /**
     * Skin passed to setAppInfo; initSDK keeps only 1, 2 or 3 and otherwise falls back to 1.
     */
    private int skin = 1;
    /**
     * appId and appKey are read from config in initSDK; pay uses them as defaults for the appid
     * and appkey it logs.
     */
    private String appId;
    private String appKey;

    public MMBilling() {
        GodSDK.getInstance().getDebugger().i("MMBilling constructor");
        // Only onResume and onPause do any work; every other hook is empty or has no effect.
        mActivityLifeCycleListener = new ActivityLifeCycleListener() {
            @Override
            public void onStart(Activity activity) {
                
            }
            
            @Override
            public void onStop(Activity activity) {
                
            }
            
            @Override
            public void onResume(Activity activity) {
                // MM_STATISTICS stays false until initSDK reads it from config, so these calls are
                // skipped before init.
                if(MMBillingConstants.MM_STATISTICS){
                    MobileAgent.onResume( activity );
                }
            }
            
            @Override
            public void onRestart(Activity activity) {
                
            }
            
            @Override
            public void onPause(Activity activity) {
                if(MMBillingConstants.MM_STATISTICS){
                    MobileAgent.onPause( activity );
                }
            }
            
            @Override
            public void onNewIntent(Activity activity, Intent intent) {
                
            }
            
            @Override
            public void onDestroy(Activity activity) {
                activity.isTaskRoot(); 
            }
            
            @Override
            public void onCreate(Activity activity) {
                
            }
            
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode,
                    Intent data) {
                
            }
        };
        // Purchase is a library singleton; this one handle is configured in initSDK and used for
        // orders in pay.
        mPurchase = Purchase.getInstance();
        mMMBillingIAP = new MMBillingIAP();
    }

    @Override
    public boolean initSDK(Activity activity, Map<String, String> config, SDKListener sdkListener) {
        // Any exception in this block is logged, resets skin to 1 and still leads to a true
        // return, with no app info set. That includes a missing IS_SPALASH or PurchaseSkin key, or
        // a non-numeric skin.
        try {
            
            GodSDK.getInstance().getDebugger().e("MMBilling initSDK IS_SPALASH="+config.get("IS_SPALASH"));
            // Only the exact string "false" triggers the write, which creates or overwrites the
            // file in app-private storage with the three characters 000.
            if(config.get("IS_SPALASH").equals("false")) {
                FileOutputStream out = activity.openFileOutput("iapSplash.dat", Activity.MODE_PRIVATE);
                out.write("000".getBytes());
                out.close();
                
                GodSDK.getInstance().getDebugger().e("MMBilling initSDK write iapSplash.dat successed");
            }
            
            // Example: PurchaseSkin "2" keeps skin 2, while "7" parses to 7 and the switch's
            // default sets it back to 1.
            skin = Integer.parseInt(config.get("PurchaseSkin"));
            switch (skin) {
                case 1:
                case 2:
                case 3:
                    break;
                default:
                    skin = 1;
            }
            appId = config.get("APP_ID");
            appKey = config.get("APP_KEY");
            // An absent key means false; otherwise Boolean.valueOf gives true only for "true" in
            // any letter case, so "yes" gives false.
            MMBillingConstants.MM_STATISTICS = config.containsKey("MM_STATISTICS")
                    ? Boolean.valueOf(config.get("MM_STATISTICS")) : false;
            // A non-empty key is logged as ***; it is printed as is only when null or empty.
            GodSDK.getInstance().getDebugger().i("MMBilling initSDK appId=" + appId + ";appKey="
                    + (TextUtils.isEmpty(appKey) ? appKey : "***") + ";skin=" + skin);
            // Both values are required; if either is null or empty the library is never
            // initialised, isInit stays false and false is returned.
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
                mPurchase.setAppInfo(appId, appKey, skin); // 请使用注册信息中获取到的appId和appKey
                // Init reports back through onInitFinish on the shared listener, which is what
                // sets isInit.
                mPurchase.init(activity, onPurchaseListener);
            } else {
                GodSDK.getInstance().getDebugger().d("MMBilling initSDK failed appid or appkey is null");
                return false;
            }
        } catch (Exception e) {
            GodSDK.getInstance().getDebugger().e("MMBilling initSDK exception", e);
            skin = 1;
        }
        return true;
    }

    /**
     * 计费回调，无论成功失败都会回调
     */
    OnPurchaseListener onPurchaseListener = new OnPurchaseListener() {

        @Override
        public void onAfterApply() {
        }

        @Override
        public void onAfterDownload() {

        }

        @Override
        public void onBeforeApply() {

        }

        @Override
        public void onBeforeDownload() {
        }

        // Codes 1030000, 1020000 and 1090003 count as success and all others as failure. The code
        // string is parsed into the callback's sub status, so "1030000" becomes 1030000 under main
        // status 20000.
        @Override
        public void onBillingFinish(String code, HashMap<String, Object> info) {
            String result = "订购结果：";
            if (code.equalsIgnoreCase("1030000")
                    || code.equalsIgnoreCase("1020000")
                    || code.equalsIgnoreCase("1090003")) {
                result = result + "订购成功";
                // The success callback is sent only inside this check, so a success code with null
                // info is only logged.
                if (info != null) {
                    String leftDay = (String) info.get("LeftDay");
                    if (leftDay != null && leftDay.trim().length() != 0) {
                        result += ",剩余时间 ： " + leftDay;
                    }
                    String orderId = (String) info.get("OrderId");
                    if (orderId != null && orderId.trim().length() != 0) {
                        result += ",OrderID ： " + orderId;
                    }
                    String paycode = (String) info.get("Paycode");
                    if (paycode != null && paycode.trim().length() != 0) {
                        result += ",Paycode:" + paycode;
                    }
                    String tradeID = (String) info.get("TradeID");
                    if (tradeID != null && tradeID.trim().length() != 0) {
                        result += ",tradeID:" + tradeID;
                    }
                    String ordertype = (String) info.get("OrderType");
                    if (ordertype != null && ordertype.trim().length() != 0) {
                        result += ",ORDERTYPE:" + ordertype;
                    }
                    mMMBillingIAP.responseCallbackPay(20000,
                            Integer.parseInt(code),"MMBillingIAP支付成功");
                }
            }  else {
                // Purchase.getReason supplies text for the log only; the callback carries main
                // status 20100 and the parsed code.
                result = result + "" + Purchase.getReason(code);
                mMMBillingIAP.responseCallbackPay(20100,
                        Integer.parseInt(code),"MMBillingIAP支付失败");
            }
            GodSDK.getInstance().getDebugger().i("MMBillingIAP 支付结果: " + result);
        }

        @Override
        public void onInitFinish(String returnCode) {
            isInit = true;
            GodSDK.getInstance().getDebugger()
                    .i("-------MMBilling onInitFinish returnCode=" + returnCode);
        }

        @Override
        public void onQueryFinish(String code, HashMap<String, Object> info) {
            GodSDK.getInstance().getDebugger().i("-------MMBilling onQueryFinish code=" + code);
        }

        @Override
        public void onUnsubscribeFinish(String code) {
        }
    };

    @Override
    public void release(Activity activity) {

    }

    /**
     * MMBillingSDK的支付
     * 
     */
    public class MMBillingIAP implements IAPPluginProtocol {
		/**
		 * Kept from the first pay call only, so later listeners are ignored; responseCallbackPay
		 * drops results while it is null.
		 */
		private IAPListener listener;// IAP回调接口
		private SpecialMethodListener specialListener;

		@Override
		public String isLoginRequired() {
			return null;
		}

		/**
		 * @param activity
		 *            Activity上下文
		 * @param params
		 *            支付参数(JSON)
		 * @param listener
		 *            IAP回调接口
		 */
		@Override
		public void pay(Activity activity, String params, IAPListener listener) {
			if (this.listener == null) {
				this.listener = listener;
			}
			try {
				JSONObject jsonResult = new JSONObject(params);
				// appid and appkey fall back to the initSDK values and appear only in the log line
				// below. porder and paycode are required, and getString throws JSONException when
				// either is missing.
				String appid = jsonResult.optString("appid", appId);
				String appkey = jsonResult.optString("appkey", appKey);
				String porder = jsonResult.getString("porder");
				String paycode = jsonResult.getString("paycode");
				GodSDK.getInstance().getDebugger()
						.i("MMBillingPay Skin == " + skin + ";appid="
								+ appid + ";appkey=" + (TextUtils.isEmpty(appkey) ? appkey : "***") + ";isInit="
								+ isInit);
				if(isInit){
					// Passes paycode, a count of 1, porder and false; the outcome arrives later in
					// the shared listener's onBillingFinish.
					mPurchase.order(activity, paycode, 1, porder, false,
							onPurchaseListener);
				}else{
					// No callback reaches the listener in this branch, only the toast.
					Toast.makeText(activity, "购买未成功，请检查手机卡或者网络，稍后再试", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				GodSDK.getInstance().getDebugger().e("MMBillingIAP支付异常");
				// Malformed JSON or missing fields end here as failure 20100 with sub status
				// 20103, with the full stack-trace text appended to the message.
				String ex = printExceptionMsg(e);
				responseCallbackPay(20100,
						20103, "MMBillingIAP支付参数错误:"+ex);
			}
		}

		/**
		 * Posts the callback to the main thread. Main status 20000 goes to onPaySuccess and 20100
		 * to onPayFailed; any other main status produces no callback.
		 */
		public void responseCallbackPay(final int main, final int sub, final String msg) {
			if (listener != null) {
				GodSDK.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						CallbackStatus status = CallbackStatus.obtain();
						status.setMainStatus(main);
						status.setSubStatus(sub);
						status.setMsg(msg);
						if (main == 20000) {
							listener.onPaySuccess(status, getPmode());
						} else if (main == 20100) {
							listener.onPayFailed(status, getPmode());
						}
					}
				});
			}
		}
		
		@Override
		public String getPmode() {
			return PMODE;
		}

        /**
         * Reads Activity and eventId from the caller's map and forwards the event to MobileAgent
         * whatever MM_STATISTICS holds. It then reuses that map as the reply, holding code 1, flag
         * 1 and method onEvent, and sends it with main status 30000.
         */
        @SuppressWarnings("unchecked")
        public void onEvent( Map<String, Object> map, SpecialMethodListener listener )
        {
            GodSDK.getInstance().getDebugger().i("MMBilling Special call OnEvent");
            // As with listener in pay, only the first SpecialMethodListener is stored and later
            // ones are ignored.
            if(null == specialListener){
                specialListener = listener;
            }
            Activity activity = null;
            String eventId = null;
            if(null != map){
                activity = (Activity)map.get("Activity");
                eventId = (String)map.get("eventId");
            }
            map.clear();

            GodSDK.getInstance().getDebugger().i("MMBilling onEvent eventId:" + eventId);
            MobileAgent.onEvent(activity,eventId);   
            map.clear();
            map.put("code", MMBillingConstants.SPECIAL_METHOD_SUCCESS_CALL);
            map.put("flag", MMBillingConstants.kTrue);
            map.put("method", "onEvent");
            responseSpecialMethod(map,30000);
        }
        
        /**
         * Follows the same pattern as onEvent: the map supplies the Activity, then is cleared and
         * refilled as the reply naming openFeedbackDialog.
         */
        public void openFeedbackDialog( Map<String, Object> map, SpecialMethodListener listener )
        {
            GodSDK.getInstance().getDebugger().i("MMBilling Special call openFeedbackDialog");
            if(null == specialListener){
                specialListener = listener;
            }
            Activity activity = null;
            if(null != map){
                activity = (Activity)map.get("Activity");
            }

            map.clear();
            
            MobileAgent.openFeedbackDialog(activity);
            
            map.clear();
            map.put("code", MMBillingConstants.SPECIAL_METHOD_SUCCESS_CALL);
            map.put("flag", MMBillingConstants.kTrue);
            map.put("method", "openFeedbackDialog");
            responseSpecialMethod(map,30000);
        }
        
        /**
         * Reads code from the map as an Integer for the sub status when the Runnable runs on the
         * main thread, so the map must still hold it then. Nothing is sent if no
         * SpecialMethodListener was stored.
         */
        public void responseSpecialMethod(final Map<String, Object> map, final int mainStatus ){
            GodSDK.runOnMainThread(new Runnable() {
                public void run() {
                    if (null != specialListener) {
                        CallbackStatus status = CallbackStatus.obtain();
                        status.setMainStatus(mainStatus);
                        status.setSubStatus((Integer)map.get("code"));
                        status.setMsg("responseSpecialMethod code:"+map.get("code"));
                        specialListener.onCallSuccess( status, map );
                    }
                }
            });
        }

    }

    
    @Override
    public ActivityLifeCycleListener getActivityLifeCycleListener() {
        return mActivityLifeCycleListener;
    }

    /**
     * Only IAP yields an object, the single MMBillingIAP built in the constructor; every other
     * type returns null.
     */
    @Override
    public Object getPluginByType(PluginType type) throws Exception {
        Object object = null;
        switch (type) {
            case IAP:
                object = mMMBillingIAP;
                break;
            default:
                break;
        }
        return object;
    }
    
    /**
     * Writes the exception's stack trace, then each cause's trace in turn, into one string; pay
     * uses it as the message of its parameter-error callback.
     */
    public String printExceptionMsg(Throwable ex)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        return sw.toString();
    }

    @Override
    public boolean isQuitRequired() {
        return false;
    }

    @Override
    public void quit(Activity activity, SDKListener sdkListener) {
    }
    
    /**
     * MM_STATISTICS is the only mutable field: initSDK writes it and the resume and pause hooks
     * read it. SPECIAL_METHOD_SUCCESS_CALL and kTrue fill the special-method replies.
     */
    static class MMBillingConstants {
    public static boolean MM_STATISTICS = false;
    public static final int SPECIAL_METHOD_SUCCESS_CALL = 1;

    public static final int kFalse = 0;
    public static final int kNone = -1;
    public static final int kTrue = 1;
    
}
    
}
