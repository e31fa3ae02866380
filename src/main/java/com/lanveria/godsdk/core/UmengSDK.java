/*
 * Wraps the static MobclickAgent API from the Umeng analytics library as an analytics plugin.
 * initSDK checks the app's manifest meta-data for UMENG_APPKEY and UMENG_CHANNEL and, when both
 * are present, applies the debug mode held by GodSDKAnalytics. getPluginByType then hands out the
 * single UmengAnalytic built in the constructor. Each UmengAnalytic method logs through the GodSDK
 * debugger and forwards to the matching MobclickAgent call. No lifecycle listener is supplied, so
 * sessions depend on onResumeSession and onPauseSession being called directly.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.ActivityLifeCycleListener;
import com.lanveria.godsdk.callback.SDKListener;
import com.lanveria.godsdk.protocol.AnalyticsPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class UmengSDK implements SDKPluginProtocol {
    /**
     * Created once in the constructor; initSDK uses it to set debug mode, and getPluginByType
     * returns it for ANALYTICS.
     */
    private UmengAnalytic mUmengAnalytic;

    public UmengSDK() {
    	mUmengAnalytic = new UmengAnalytic();
    }

    @Override
    public ActivityLifeCycleListener getActivityLifeCycleListener() {
        // Returns no lifecycle hooks, so the host's activity events are not forwarded through this
        // plugin.
        return null;
    }

    @Override
    public Object getPluginByType(PluginType type) throws Exception {
        Object object = null;
        switch (type) {
            // Only ANALYTICS returns the plugin; every other type gets null.
            case ANALYTICS:
                object = mUmengAnalytic;
                break;
            default:
                break;
        }
        return object;
    }

    @Override
    public boolean initSDK(Activity activity, Map<String, String> config, SDKListener listener) {
        boolean result = false;
        String packageName = activity.getApplicationContext().getPackageName();
        try {
			// GET_META_DATA is needed for metaData to be filled; a NameNotFoundException lands in
			// the catch below and yields false.
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if(ai.metaData != null){
				String UMENG_APPKEY = ai.metaData.getString("UMENG_APPKEY");
				String UMENG_CHANNEL = ai.metaData.getString("UMENG_CHANNEL"); 
				
				GodSDK.getInstance().getDebugger().i("UmengSDK UMENG_APPKEY == " + UMENG_APPKEY);
				GodSDK.getInstance().getDebugger().i("UmengSDK UMENG_CHANNEL == " + UMENG_CHANNEL);
				// Both values must be non-empty; here they are only logged and checked before the
				// debug mode is applied.
				if(!TextUtils.isEmpty(UMENG_APPKEY) && !TextUtils.isEmpty(UMENG_CHANNEL)){
					boolean isDebug = GodSDKAnalytics.getInstance().getDebugMode();
			        mUmengAnalytic.setDebugMode(isDebug);
					result = true;
				}else{
					result = false;
					GodSDK.getInstance().getDebugger().e("UmengSDK初始化参数为空");
				}
			}else{
				GodSDK.getInstance().getDebugger().e("UmengSDK AndroidManifest.xml metaData参数不存在");
				result = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			GodSDK.getInstance().getDebugger().e("UmengSDK initSDK Exception",e);
			result = false;
		}
        return result;
    }

    @Override
    public boolean isQuitRequired() {
        return false;
    }

    @Override
    public void quit(Activity activity, SDKListener listener) {
    }

    @Override
    public void release(Activity activity) {
    }

    /**
     * UmengAnalytic的统计功能
     * 
     */
    public class UmengAnalytic implements AnalyticsPluginProtocol {
        /**
         * Fixed name that getAnalyticName returns for this plugin.
         */
        private static final String ANALYTIC_NAME = "Umeng";

        public void setDebugMode(boolean isDebug) {
            MobclickAgent.setDebugMode(isDebug);
        }
        
        @Override
        public String getAnalyticName() {
            GodSDK.getInstance().getDebugger().i("UmengAnalytic getAnalyticName");
            return ANALYTIC_NAME;
        }

        @Override
        public void onEvent(Activity activity, String eventId) {
            GodSDK.getInstance().getDebugger().i("UmengAnalytic onEvent " + eventId);
            MobclickAgent.onEvent(activity, eventId);
        }

        @Override
        public void onEvent(Activity activity, String eventId, Map<String, String> params) {
            GodSDK.getInstance().getDebugger().i("UmengAnalytic onEvent " + eventId);
            MobclickAgent.onEvent(activity, eventId, params);
        }

        @Override
        public void onKillProcess(Context context) {
            GodSDK.getInstance().getDebugger().i("UmengAnalytic onKillProcess");
            MobclickAgent.onKillProcess(context);
        }

        @Override
        public void onPauseSession(Activity activity) {
            GodSDK.getInstance().getDebugger().i("UmengAnalytic onPauseSession");
            MobclickAgent.onPause(activity);
        }

        @Override
        public void onResumeSession(Activity activity) {
            GodSDK.getInstance().getDebugger().i("UmengAnalytic onResumeSession");
            MobclickAgent.onResume(activity);
        }

        @Override
        public void reportError(Context context, String errorId, String error) {
            GodSDK.getInstance().getDebugger().i("UmengAnalytic reportError " + errorId);
            // Example: errorId "E1" and error "boom" become one text, "errorId: E1", a newline,
            // then "boom".
            String text = "errorId: " + errorId + "\n" + error;
            MobclickAgent.reportError(context, text);
        }

        @Override
        public void reportError(Context context, String errorId, Throwable e) {
            // Unlike the string overload, errorId goes only to the local log; MobclickAgent
            // receives just the Throwable.
            GodSDK.getInstance().getDebugger().i("UmengAnalytic reportError " + errorId);
            MobclickAgent.reportError(context, e);
        }

        @Override
        public void setCatchUncaughtExceptions(Context context, boolean catchUncaughtExceptions) {
            // The Context argument is not passed on; only the flag reaches MobclickAgent.
            GodSDK.getInstance().getDebugger().i("UmengAnalytic setCatchUncaughtExceptions " + catchUncaughtExceptions);
            MobclickAgent.setCatchUncaughtExceptions(catchUncaughtExceptions);
        }

        @Override
        public void setSessionContinueMillis(long interval) {
            GodSDK.getInstance().getDebugger().i("UmengAnalytic setSessionContinueMillis " + interval);
            // The interval is passed through unchanged, with no range check here.
            MobclickAgent.setSessionContinueMillis(interval);
        }
    }
}
