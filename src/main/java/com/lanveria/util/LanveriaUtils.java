/*
 * Static helpers that collect device, SIM, network and login details into JSON. getBaseInfo and
 * the two getUserInfo overloads build that JSON; getBaseInfo gets the SIM type from checkSIMType,
 * which reads an IMSI chosen by getMainCardIMSI through isDualMode, getMainCardIndex and
 * getSubscriberId. The reflection probes return -1 or null when a vendor method is missing, and
 * most helpers catch exceptions and return a default instead of throwing. The remaining helpers
 * read the phone number, the network state and asset text.
 */
package com.lanveria.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.godsdk.core.GodSDKPush;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LanveriaUtils {
	
	/**
     * 判断主卡是移动、联通还是电信
     * @param context
     */
    public static int checkSIMType(Context context)
    {
        // Returns 0 when no case matches, and also when the IMSI is null, shorter than five
        // characters or not numeric, because those throw inside the try and the exception is
        // ignored. Example: an IMSI starting 46002 gives the prefix 46002 and the type 1.
        String imsi = getMainCardIMSI(context) ;
        int simType = 0;
        try
		{
            int simOperator = Integer.valueOf(imsi.substring(0, 5));
            switch (simOperator)
			{
                case 46000:// 中国移动
                case 46002:
                case 46007:
                	simType = 1;
                    break;
                case 46003:// 中国电信
                case 46005:
                	simType = 3;
                    break;
                case 46001:// 中国联通
                case 46006:
                	simType = 2;
                    break;
            }
        } catch (Exception e)
		{
        }
        return simType;
    }
    
    /**
     * Removes every character that is not an ASCII digit, so "a1-2 3" becomes "123"; a null str
     * throws from the matcher.
     */
    public static String filterUnNumber(String str){
		String number = "";
		Pattern p = Pattern.compile("[^0-9]");
		Matcher m = p.matcher(str);
		number = m.replaceAll("").trim();
		return number;
	}
    
 // 检测是否有可用网络
 	public static boolean getAlertOfNetWork(Context cont) {
 		boolean connect = false;// 是否已经连到网络
 		//获得网络状态管理器
 		ConnectivityManager conManager = (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
 		// True only when an active network exists and reports isAvailable; with no active network
 		// the info is null and the result is false.
 		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
 		//如果网络连接
 		if(networkInfo != null && networkInfo.isAvailable()){
 			connect = true;
 		}
 		return connect;
 	}
 	
 	/**
 	 * Collects the channel symbol, the push registration id, the SIM type and the device JSON. The
 	 * device JSON is Base64-encoded without line breaks so it travels as one string value. A
 	 * JSONException is printed and the object is returned with whatever was already put.
 	 */
 	public static JSONObject getBaseInfo(final Activity context) {

		String channelId = GodSDK.getChannelSymbol(context);
        String pushId = GodSDKPush.getInstance().getRegistrationId(context);
        int simOperator = LanveriaUtils.checkSIMType(context);
        String deviceInfo = LanveriaUtils.getDeviceContext(context);
        JSONObject jsonObject = new JSONObject();
        try {
			jsonObject.put("channel_id", channelId);
			jsonObject.put("push_id", pushId);
			jsonObject.put("sim_operator", simOperator);
			jsonObject.put("device_info", Base64.encodeToString(deviceInfo.getBytes(),Base64.NO_WRAP));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
 	
 	/**
 	 * Starts from getBaseInfo and adds id and login_target, then fills username, usersex and
 	 * userphoto from the loginInfo extra for the two login targets it handles; any other target
 	 * gets no profile fields. Only JSONException is caught, so a malformed loginInfo or a missing
 	 * BriefUser stops the profile step but keeps the fields put before it.
 	 */
 	public static JSONObject getUserInfo(final Activity context, final String loginTarget, CallbackStatus callbackStatus) {
		JSONObject jsonObject = getBaseInfo(context);
	    String lastUserId = GodSDKAccount.getInstance().getUserId(context, loginTarget);
        try {
        	jsonObject.put("id", lastUserId);
			jsonObject.put("login_target", loginTarget);
			Map extras = callbackStatus.getExtras();
			BDebug.print("godsdk extras:" + extras);
			if (extras != null && extras.containsKey("loginInfo")) {
				String loginInfo = (String)extras.get("loginInfo");
				JSONObject infoObject = new JSONObject(loginInfo);
				if ("oppo".equals(loginTarget)) {
					JSONObject user = infoObject.getJSONObject("BriefUser");
					if (user != null) {
					    jsonObject.put("username", user.optString("userName"));
					    // optBoolean gives false when sex is absent, so a missing value maps to 0,
					    // the same as false.
					    jsonObject.put("usersex", user.optBoolean("sex") ? 1 : 0);
					    jsonObject.put("userphoto", user.optString("profilePictureUrl"));
					}
				} else if ("weixin".equals(loginTarget)) {
					jsonObject.put("username", infoObject.optString("nickname"));
					// Only a sex value of exactly 1 maps to 1; 2, 0 or a missing value all give 0.
					jsonObject.put("usersex", infoObject.optInt("sex") == 1 ? 1 : 0);
					jsonObject.put("userphoto", infoObject.optString("headimgurl"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
 	
 	/**
 	 * Same base fields, plus the uid and token of the given access token instead of profile data.
 	 */
 	public static JSONObject getUserInfo(final Activity context, final Oauth2AccessToken accessToken) {
		JSONObject jsonObject = getBaseInfo(context);
        try {
        	jsonObject.put("id", accessToken.getUid());
			jsonObject.put("access_token", accessToken.getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
 	
 	/**
 	 * Returns a JSON string of brand and model, pixel size, device id, OS release, network and
 	 * operator, or an empty string if building it fails. Pixel size is written as width*height,
 	 * for example 1080*1920. Network is the type name and extra info joined by a comma, or empty
 	 * when there is no active network.
 	 */
 	public static String getDeviceContext(final Activity context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
        String imei = tm.getDeviceId();
        String imsi = tm.getSimOperator();
        String dtype = Build.BRAND + "," + Build.MODEL;
        String systemVer = Build.VERSION.RELEASE;
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        String display = dm.widthPixels + "*" + dm.heightPixels;
        
        ConnectivityManager manager =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        String typename = networkInfo == null ? "" : networkInfo.getTypeName()+", "+networkInfo.getExtraInfo();
        
        JSONObject json = new JSONObject();
        String device_info = "";
        try {
			json.put("m_dtype", dtype);
			json.put("m_pixel", display);
			json.put("m_imei", imei);
			json.put("m_os", systemVer);
			json.put("m_network", typename);
			json.put("m_operator", imsi);
			device_info = json.toString();
			BDebug.print(">>> device info:" + device_info);
		} catch (JSONException e) {
			BDebug.print(">>> device info error");
		}
		
       return  device_info;
    }
 	
 	/**
 	 * getSubscriberId(1) goes to getImsi2, which returns a non-null string on every path, so the
 	 * result is true exactly when the slot 0 subscriber id is non-null.
 	 */
 	public static boolean isDualMode(Context context) {
        String imsi1 = getSubscriberId(0, context);
        String imsi2 = getSubscriberId(1, context);
        if (imsi1 != null && imsi2 != null) {
            return true;
        }
        return false;
    }

    /**
     * 获取IMSI号
     */
    public static String getMainCardIMSI(Context context) {
        String imsi = null;

        try {
        	// With two cards the slot comes from getMainCardIndex, and index -1 leaves imsi null;
        	// with one card slot 0 is tried first and slot 1 only when slot 0 is null or empty.
        	boolean isDualMode = isDualMode(context);
        	BDebug.i("cardType", "isDualMode=" + isDualMode);
            if (isDualMode) {
                int index = getMainCardIndex(context);
                BDebug.i("cardType", "getMainCardIndex index=" + index);
                if (index != -1) {
                    imsi = getSubscriberId(index,context);
                    BDebug.i("cardType", "getSubscriberId(index) IMSI=" + imsi);
                }
            } else {
                imsi = getSubscriberId(0, context);
                BDebug.i("cardType", "getSubscriberId(0) IMSI=" + imsi);
                if(imsi == null || imsi.length() == 0) {
                    imsi = getSubscriberId(1, context);
                    BDebug.i("cardType", "getSubscriberId(1) IMSI=" + imsi);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Any null left here, including after an exception, falls back to the default subscriber
        // id, which may itself be null, in which case checkSIMType returns 0.
        if (imsi == null)
        {
            imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            BDebug.i("cardType", "null IMSI=" + imsi);
        }
        

        return imsi;
    }
    
    /**
     * Slot 0 is the default TelephonyManager subscriber id; every other slot number goes through
     * getImsi2, so slot 2 behaves like slot 1.
     */
    public static String getSubscriberId(int slotId, Context context) {
    	if(slotId == 0)
    	{
    		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
    	}
    	else
    	{
    		return getImsi2(context);
    	}
    }
    
    /**
     * Tries sources in turn, each only when the one before gave null or empty: the default
     * subscriber id, the SIM operator, a reflective getSubscriberIdGemini(1), the telephony
     * service named by PhoneFactory for slot 1, and a reflective getSimSerialNumber(1). If all of
     * them fail, or anything outside the inner tries throws, it returns the constant set at the
     * start.
     */
    public static String getImsi2(Context context)
    {
        String imsi2 = "000000";
	    try {
	        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        imsi2 = tm.getSubscriberId();
	        if(imsi2 == null || "".equals(imsi2))
	        {
		        imsi2 = tm.getSimOperator();
	        }
	        
	        Class<?>[] parameter = new Class[] {int.class};
    	    Integer simId = 1;
	        if(imsi2 == null || "".equals(imsi2))
	        {
	        	try
	            {
	        	    Method method = tm.getClass().getDeclaredMethod("getSubscriberIdGemini", parameter);
	           	    method.setAccessible(true);
	           	    imsi2 = (String)method.invoke(tm, simId); 
	            }
	            catch(Exception e)
	            {
	            	imsi2 = null;
	            }
	        }
	        if(imsi2 == null || "".equals(imsi2))
	        {
	        	try {
		            Class<?> c = Class.forName("com.android.internal.telephony.PhoneFactory");
		            Method m1 = c.getMethod("getServiceName", String.class, int.class);
		            String s1 = (String) m1.invoke(c, Context.TELEPHONY_SERVICE, 1);
		            TelephonyManager tm1 = (TelephonyManager) context.getSystemService(s1);
		            String imsi = tm1.getSubscriberId();
		            if (imsi != null && !"".equals(imsi)) {
		            	imsi2 = imsi;
		            }
		        } catch (Exception e) {
		            // Setting null here sends control on to the next source instead of out of the
		            // method.
		            imsi2 = null;
		        }
	        }
	        if(imsi2 == null || "".equals(imsi2))
	        {
	        	try
	            {
	        	    Method method = tm.getClass().getDeclaredMethod("getSimSerialNumber", parameter);
	           	    method.setAccessible(true);
	           	    imsi2 = (String)method.invoke(tm, simId); 
	            }
	            catch(Exception e)
	            {
	            	imsi2 = null;
	            }
	        }
	        if(imsi2 == null || "".equals(imsi2))
	        {
	        	imsi2 = "000000";
	        }

		 } catch (Exception e) {
			imsi2 = "000000";
		}
        return imsi2;
    }
    
    /**
     * Asks the reflective probes in order, each only if the one before gave -1. A result that is
     * neither 0 nor 1, such as 2 or -1, is replaced by matching the default subscriber id to a
     * slot. Slot 0 uses that same call, so a non-null id gives 0 and a null id gives -1.
     */
    public static int getMainCardIndex(Context context) {
        // mtk
    	int index = -1;
        index = getMTK(context);
        BDebug.i("cardType", "getMTK index=" + index);
        // spr
        if(index == -1){
        	index = getSPR(context);
            BDebug.i("cardType", "getSPR index=" + index);
        	if(index == -1)
        	{
        		index = getGaotong();
                BDebug.i("cardType", "getGaotong index=" + index);
        	}
        }
        // 用默认IMSI匹配卡槽
        if(index != 0 && index != 1)
        {
            String IMSI = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            BDebug.i("cardType", "IMSI=" + IMSI);
            if (null != IMSI && IMSI.equals(getSubscriberId(0,context))) {
            	index = 0;
            } else if (null != IMSI && IMSI.equals(getSubscriberId(1,context))) {
            	index = 1;
            } else {
            	index = -1;
            }
        }
        return index;
    }
    
    /**
     * Returns the int from a hidden getSmsDefaultSim on TelephonyManager, or -1 when the method is
     * absent or the call fails.
     */
    private static int getMTK(Context context)
    {
    	try
    	{
    		int index = -1 ;
    		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    		Class<?> c = Class.forName("android.telephony.TelephonyManager");
            Method method = c.getDeclaredMethod("getSmsDefaultSim");
            method.setAccessible(true);
            index = (Integer)method.invoke(tm);
            return index;
        } catch (NoSuchMethodException e) {
        	return -1;
        } catch (Exception e) {
        	e.printStackTrace();
        	return -1;
        }
    }
    
    /**
     * Follows the same pattern as getMTK, but calls getDefaultDataPhoneId.
     */
    private static int getSPR(Context context)
    {
    	try
    	{
    		int index = -1 ;
    		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    		Class<?> c = Class.forName("android.telephony.TelephonyManager");
            Method method = c.getDeclaredMethod("getDefaultDataPhoneId");
            method.setAccessible(true);
            index = (Integer)method.invoke(tm);
            return index;
        } catch (NoSuchMethodException e) {
        	return -1;
        } catch (Exception e) {
        	e.printStackTrace();
        	return -1;
        }
    }
    
    /**
     * Reads getPreferredSmsSubscription from the default SmsManager by reflection and returns that
     * subscription id as the index; -1 marks any failure.
     */
    private static int getGaotong()
    {
    	try
    	{
    		Class<?> smsmgrClz = Class.forName("android.telephony.SmsManager");  
    	    Method getDefault = smsmgrClz.getDeclaredMethod("getDefault");  
    	    getDefault.setAccessible(true);  
    	    Object smsmgr = getDefault.invoke(null);  
    	    Method getSubId = Class.forName("android.telephony.SmsManager").getDeclaredMethod("getPreferredSmsSubscription");  
            getSubId.setAccessible(true);  
            int subId = (Integer)getSubId.invoke(smsmgr);
            return  subId;
        } catch (NoSuchMethodException e) {
        	return -1;
        } catch (Exception e) {
        	e.printStackTrace();
        	return -1;
        }
    }

    
  //获取本机号码
  	public static String getPhoneNo(Context ctx) {
  		String phoneNo = "";
  		try{
  			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
  			// A null line number becomes empty, and non-digits are then stripped, so "+1 555"
  			// gives "1555"; any exception gives an empty string.
  			phoneNo = tm.getLine1Number() == null ? "" : tm.getLine1Number();
  			
  			if(phoneNo != null)
  				phoneNo = filterUnNumber(phoneNo);
  			
  		}catch (Exception e) {
  			e.printStackTrace();
  			phoneNo = "";
  		}
  		return phoneNo;
  	 }

	/** The text of an asset file, read as UTF-8. */
	public static String readAsset(Context context, String name) throws IOException {
		InputStream in = context.getAssets().open(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Copies in 4096-byte chunks until read returns -1 at the end of the stream. The bytes are
		// decoded as UTF-8 only after all of them are read, so a multibyte character split across
		// two chunks still decodes correctly.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * True for null or the empty string; a string of only whitespace counts as non-empty.
	 */
	public static boolean isNullOrEmpty(String str)
	{
		if(str == null || "".equals(str))
			return true;
		return false;
	}
}
