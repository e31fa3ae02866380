/*
 * Bridges the SDK's payment and sharing calls to the WeChat open SDK through the shared
 * Wechat.mWXApi handle. pay parses an order JSON into a PayReq, stores the caller's IAPListener in
 * a static field and sends the request; the result comes back later through the static
 * onPaySuccess or onPayFailed, which notify that listener once and clear it. The share methods
 * build a SendMessageToWX.Req for text, an image or a web page, and the Map-based wrappers store a
 * SpecialMethodListener that onSendMsgSuccess or onSendMsgFailed notify and clear in the same way.
 * Because both listeners are static, only one payment and one share can be awaiting a result at a
 * time.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.json.JSONObject;

public class WechatIAP implements IAPPluginProtocol {
	/**
	 * Holds the listener of the payment in flight. It is set only after the order parses and
	 * cleared by whichever result callback runs first, always under the WECHAT_PMODE lock.
	 */
	private static IAPListener mIapListener = null;
	/**
	 * Identifies this channel to listeners and is also the lock object for mIapListener. Being a
	 * string literal, it is the same object anywhere the same literal is used.
	 */
	public static final String WECHAT_PMODE = "431";

	@Override
	public String getPmode() {
		return WECHAT_PMODE;
	}

	@Override
	public String isLoginRequired() {
		// Returns null rather than a flag string.
		return null;
	}
	
	@Override
	public void pay(final Activity activity, String orderJSONStr, final IAPListener listener) {
		try {
			// Logs the raw order string, sign included, before parsing.
			GodSDK.getInstance().getDebugger().d("Wechat3.0 pay params=" + orderJSONStr);
			
			JSONObject jsonObject = new JSONObject(orderJSONStr);
			// Only appId has a fallback. Each getString below throws if its key is missing, which
			// jumps to the catch and reports a parameter error.
			String appId = jsonObject.optString("appId", Wechat.APPID);
			String partnerId = jsonObject.getString("partnerId");
			String prepayId = jsonObject.getString("prepayId");
			String nonceStr = jsonObject.getString("nonceStr");
			String timeStamp = jsonObject.getString("timeStamp");
			String packageValue = jsonObject.getString("packageValue");
			String sign = jsonObject.getString("sign");
			String extData = jsonObject.getString("extData");
			
			PayReq req = new PayReq();
			req.appId = appId;
			req.partnerId = partnerId;
			req.prepayId = prepayId;
			req.nonceStr = nonceStr; 
			req.timeStamp = timeStamp;
			req.packageValue = packageValue;
			req.sign = sign;
			req.extData = extData; 
			
			// A failed parse never reaches this point, so an earlier stored listener stays in
			// place when a later order is malformed.
			synchronized (WECHAT_PMODE) {
				mIapListener = listener;
			}
			// Set before sendReq, so the flag is already true when the request is handed to
			// WeChat.
			Wechat.isUserCancel = true;
			Wechat.mWXApi.sendReq(req);
		} catch (Exception e) {
			// Catches both JSON errors and exceptions from sendReq, and reports 20100/20103 to the
			// listener passed in, not to mIapListener, on the main thread.
			if (listener != null) {
				GodSDK.runOnMainThread(new Runnable() {
					public void run() {
						CallbackStatus callbackStatus = CallbackStatus.obtain();
						callbackStatus.setMainStatus(20100);
						callbackStatus.setSubStatus(20103);
						callbackStatus.setMsg("WechatIAP支付参数错误");
						listener.onPayFailed(callbackStatus, getPmode());
					}
				});
			}
		}
	}

    // 判断当前版本是否支持微信支付
    private boolean isWXAppSupportPayment() {
        // Compares the installed WeChat's API level with a fixed minimum. Only the wrapper below
        // is public.
        return Wechat.mWXApi.getWXAppSupportAPI() >= 570425345;
    }

    // 判断当前版本是否支持发送到朋友圈
    public boolean isSupportSendToFriendsCircle() {
        return Wechat.mWXApi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
    }

    /**
     * 发送文本给微信.
     * @param text 文本信息
     * @param openId 微信所提供的OpenId，若无则传null
     * @param circleOfFriends 是否发送到朋友圈
     */
    public void sendText(String text, String openId, boolean circleOfFriends) {
        // 初始化 WXTextObject 对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        
        // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        // Timeline posts to Moments; otherwise the message goes to a chat session.
        req.scene = circleOfFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        req.openId = openId;

        // 调用api接口，发送数据到微信
        Wechat.mWXApi.sendReq(req);
    }

    /**
     * 发送图片给微信.
     * @param bitmap 位图
     * @param openId 微信所提供的OpenId，若无则传null
     * @param circleOfFriends 是否发送到朋友圈
     */
    public void sendImage(Bitmap bitmap, String openId, boolean circleOfFriends) {
        WXImageObject imageObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObj;

        // Keeps the aspect ratio with a fixed 200-pixel width: an 800x600 bitmap gives times 0.75
        // and a 200x150 thumbnail.
        double times = (double)bitmap.getHeight() / (double)bitmap.getWidth();
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, (int)(THUMB_SIZE * times), true);
        // The caller's bitmap is recycled here, after WXImageObject was built from it, so the
        // caller must not use it after this call.
        if (bitmap != thumbBmp)
        	bitmap.recycle();
        // Compresses the thumbnail to JPEG at quality 50 and recycles it.
        msg.thumbData = bmpToByteArray(thumbBmp, true);
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = circleOfFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        req.openId = openId;
        
        Wechat.mWXApi.sendReq(req);
    }
    
    /**
     * 发送web网页给微信.
     * @param url 网页url
     * @param title 标题
     * @param desc 描述
     * @param openId 微信所提供的OpenId，若无则传null
     * @param circleOfFriends 是否发送到朋友圈
     */
    public void sendWebPage(String url, String title, String desc, String openId, boolean circleOfFriends) {
    	WXWebpageObject webpage = new WXWebpageObject();
    	webpage.webpageUrl = url;
    	WXMediaMessage msg = new WXMediaMessage(webpage);
    	msg.title = title;
    	msg.description = desc;
    	
    	SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = circleOfFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        req.openId = openId;
    	
        Wechat.mWXApi.sendReq(req);
    }
    
    /**
     * 发送web网页给微信.
     * @param url 网页url
     * @param title 标题
     * @param desc 描述
     * @param openId 微信所提供的OpenId，若无则传null
     * @param thumb 缩略图
     * @param circleOfFriends 是否发送到朋友圈
     */
    public void sendWebPage(String url, String title, String desc, String openId, Bitmap thumb, boolean circleOfFriends) {
    	WXWebpageObject webpage = new WXWebpageObject();
    	webpage.webpageUrl = url;
    	WXMediaMessage msg = new WXMediaMessage(webpage);
    	msg.title = title;
    	msg.description = desc;
    	// Limits the thumbnail to 32000 bytes. If it cannot be brought under that, thumbData is
    	// null and the page is sent without a thumbnail.
    	msg.thumbData = bmpToByteArray(thumb, 32000, true);
    	
    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	req.transaction = buildTransaction("webpage");
    	req.message = msg;
    	req.scene = circleOfFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
    	req.openId = openId;
    	
    	Wechat.mWXApi.sendReq(req);
    }
    
    
    /**
     * Encodes the bitmap as JPEG at quality 50. If the bytes exceed maxSize, it rescales to 200
     * pixels wide and tries once more, returning null if the result is still too large.
     */
    private byte[] bmpToByteArray(Bitmap bitmap, int maxSize, boolean needRecycle) {
    	
    	ByteArrayOutputStream output = new ByteArrayOutputStream();
    	bitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);
    	byte[] result = output.toByteArray();
    	try {
			output.close();
		} catch (Exception e) {
		}
    	
    	int bufferSize = result.length;
    	// For example, a 90000-byte JPEG with maxSize 32000 takes this branch, while a 20000-byte
    	// one is returned as is.
    	if (bufferSize > maxSize) {
    		// 压缩
    		double times = (double)bitmap.getHeight() / (double)bitmap.getWidth();
    		// Scaling goes to the fixed thumbnail width whatever maxSize is, so a small maxSize
    		// can still fail after one pass.
    		Bitmap newBitmap = scaleImage(bitmap, THUMB_SIZE, (int)(THUMB_SIZE * times));
    		if (needRecycle && newBitmap != bitmap)
	        	bitmap.recycle();
    		output = new ByteArrayOutputStream();
        	newBitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);
        	newBitmap.recycle();
        	result = output.toByteArray();
        	if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
				}
			}
        	
        	// A single retry only. The caller gets null rather than an oversized array.
        	if (result.length > maxSize)
        		result = null;
    	} else {
    		// In the small-enough case the original is recycled only when asked, matching the
    		// branch above.
    		if (needRecycle)
    			bitmap.recycle();
    	}
    	
    	return result;    	
    }
    
    
    /**
     * Scales each axis separately to reach the exact target size. A 1000x500 source with a 200x100
     * target uses 0.2 on both axes.
     */
    private Bitmap scaleImage(Bitmap srcImage, double newWidth, double newHeight) {
    	float width = srcImage.getWidth();
    	float height = srcImage.getHeight();
    	Matrix matrix = new Matrix();
    	float scaleWidth = ((float)newWidth)/width;
    	float scaleHeight = ((float)newHeight)/height;
    	matrix.postScale(scaleWidth, scaleHeight);
    	// createBitmap may return srcImage itself when the matrix is identity, which is why
    	// callers compare before recycling.
    	Bitmap bitmap = Bitmap.createBitmap(srcImage, 0, 0, (int)width, (int)height, matrix, true);
    	return bitmap;
    }
    
    
    /**
     * 将位图转换成byteArray
     * @param bitmap 位图
     * @param needRecycle 是否需要回收
     * @return 缩略图
     */
    private byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
    	ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, output);
        // The bitmap is recycled before its bytes are read, which is fine because the JPEG is
        // already in the stream.
        if (needRecycle)
        	bitmap.recycle();

        byte[] result = output.toByteArray();
        try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return result;
    }
    
    /**
     * 根据类型区分 transaction
     * @param type 类型，根据发送的内容决定
     * @return transaction
     */
    private String buildTransaction(final String type) {
        // Adds the current milliseconds to the type so that separate requests get distinct tags,
        // e.g. "img" and 12345 give "img12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    
    /*
     * 缩略图宽度
     */
    private static final int THUMB_SIZE = 200;
    /*
     * 支持朋友圈的微信版本 
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    
    
	/**
	 * Holds the listener of the share in flight. A new share replaces it, so an earlier share's
	 * result would go to the later listener.
	 */
	private static SpecialMethodListener mSendMsgListener = null;

	/**
	 * The map and listener are ignored. The signature matches the other Map-based entry points.
	 */
	public boolean isWXAppSupportPayment(Map map, SpecialMethodListener l) {
		return isWXAppSupportPayment();
	}

	public boolean isSupportSendToFriendsCircle(Map map,SpecialMethodListener l) {
		return isSupportSendToFriendsCircle();
	}


	public void sendText(Map map, SpecialMethodListener l) {
		String text = (String) map.get("text");
		String openId = (String) map.get("openId");
		// Unboxing throws NullPointerException if "circleOfFriends" is absent. The same holds in
		// the wrappers below.
		boolean circleOfFriends = (Boolean) map.get("circleOfFriends");
		// The listener is stored before sending so that a result arriving at once still finds it.
		setSendMsgListener(l);
		sendText(text, openId, circleOfFriends);
		
	}

	public void sendImage(Map map, SpecialMethodListener l) {
		Bitmap bitmap = (Bitmap) map.get("bitmap");
		String openId = (String) map.get("openId");
		boolean circleOfFriends = (Boolean) map.get("circleOfFriends");
		setSendMsgListener(l);
		sendImage(bitmap, openId, circleOfFriends);
		
	}

	public void sendWebPage(Map map, SpecialMethodListener l) {
		String url = (String) map.get("url");
		String title = (String) map.get("title");
		String desc = (String) map.get("desc");
		String openId = (String) map.get("openId");
		boolean circleOfFriends = (Boolean) map.get("circleOfFriends");
		setSendMsgListener(l);
		sendWebPage(url, title, desc, openId, circleOfFriends);
		
		
	}
	
	public void sendWebPageWithThumb(Map map, SpecialMethodListener l) {
		String url = (String) map.get("url");
		String title = (String) map.get("title");
		String desc = (String) map.get("desc");
		String openId = (String) map.get("openId");
		Bitmap thumb = (Bitmap) map.get("thumb");
		boolean circleOfFriends = (Boolean) map.get("circleOfFriends");
		setSendMsgListener(l);
		sendWebPage(url, title, desc, openId, thumb, circleOfFriends);
		
	}
	
	public static void setSendMsgListener(SpecialMethodListener listener){
		mSendMsgListener = listener;
	}
	
	/**
	 * Notifies with 30000/30000 and clears the listener, so a second result for the same share is
	 * dropped.
	 */
	public static void onSendMsgSuccess(){
		if (mSendMsgListener != null) {
			CallbackStatus status = CallbackStatus.obtain();
			status.setMainStatus(30000);
			status.setSubStatus(30000);
			status.setMsg("微信分享成功");
			mSendMsgListener.onCallSuccess(status, null);
		}
		mSendMsgListener = null;
	}
	
	
	public static void onSendMsgFailed(){
		if (mSendMsgListener != null) {
			CallbackStatus status = CallbackStatus.obtain();
			status.setMainStatus(30100);
			status.setSubStatus(30100);
			status.setMsg("微信分享失败");
			mSendMsgListener.onCallFailed(status, null);
		}
		mSendMsgListener = null;
	}
	
	/**
	 * The sub argument is not used. Success always reports 20000/20000, while failure passes sub
	 * through.
	 */
	public static void onPaySuccess(int sub, String msg, Map extra) {
		synchronized (WECHAT_PMODE) {
			if (mIapListener != null) {
				CallbackStatus status = CallbackStatus.obtain();
				status.setMainStatus(20000);
				status.setSubStatus(20000);
				status.setMsg("支付成功:" + msg);
				// Passes the caller's extras map to the status.
				status.setExtras(extra);
				mIapListener.onPaySuccess(status, WECHAT_PMODE);
				// Clearing inside the lock means only the first of several result callbacks
				// reaches the listener.
				mIapListener = null;
			}
		}
	}

	public static void onPayFailed(int sub, String msg, Map extra) {
		synchronized (WECHAT_PMODE) {
			if (mIapListener != null) {
				CallbackStatus status = CallbackStatus.obtain();
				status.setMainStatus(20100);
				// Unlike success, the sub-status comes from the caller, so callers can tell cancel
				// from error.
				status.setSubStatus(sub);
				status.setMsg("支付失败:" + msg);
				status.setExtras(extra);
				mIapListener.onPayFailed(status, WECHAT_PMODE);
				mIapListener = null;
			}
		}
	}

}
