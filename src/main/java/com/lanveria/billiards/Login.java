/*
 * A Unity player activity that keeps the screen on, locks to landscape, and exposes public methods
 * for 91 and QQ accounts, a pay-center web page, ID web pages, purchase-record lookup and avatar
 * picking. Most of these methods post a Runnable to mHandler so the work runs on the main thread.
 * Helpers are built lazily on first use and kept in fields for reuse, except Login91, which
 * onCreate creates and initialises at once. Avatar results return through onActivityResult, and
 * onDestroy closes the order database.
 */
package com.lanveria.billiards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.lanveria.connectboyaaid.ConnectLanveriaID;
import com.lanveria.paycenter.PayCenterWebPay;
import com.tencent.QQ.MyTencentQQMain;
import com.unity3d.player.UnityPlayerActivity;

public class Login extends UnityPlayerActivity {
	
	Activity myActivity = null;
	Context myContext = null;
	/**
	 * Shared by Login91 and Photo as the duration argument of every Toast they show.
	 */
	public static int toastShowTime = 3;
	Login91 login91 = null;
	MyTencentQQMain myTencentQQMain = null;
	Photo photo = null;
	private Handler mHandler;
	PayCenterWebPay payCenterWebPay = null;
	ConnectLanveriaID connectLanveriaID = null;
	MarketOrderUtil marketOrderUtil = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// A Handler built without a Looper binds to the current thread, which is the main thread
		// in onCreate. Every posting method depends on this line having run first.
		mHandler= new Handler();	
		
		myContext = Login.this;
		myActivity = Login.this;
		// Created eagerly because the three 91 methods use login91 without a null check. Its init
		// also starts the version-update check.
		login91 = new Login91();
		login91.init(myActivity);
	}
	//get头像
	public void getPortrait91(final String uin,final String checkSum){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				login91.getPortrait(myContext, uin, checkSum);
			}
		});
		
	}
	//91切换帐号
	public void switchAccount91(){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				login91.switchAccount91(myContext);
			}

		});
	}
	//91登出
	public void loginout91(){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				login91.loginout(myContext);
			}
		});
	}
	//qq切换帐号
	public void switchAccountQQ(){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// switchAccountQQ and loginoutQQ share one instance, created and initialised by
				// whichever runs first.
				if (myTencentQQMain == null) {
					myTencentQQMain = new MyTencentQQMain();
					myTencentQQMain.init(myActivity);
				}
				myTencentQQMain.LoginQQ(myActivity);
			}
		});
	}
	//qq注销帐号
	public void loginoutQQ(){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (myTencentQQMain == null) {
					myTencentQQMain = new MyTencentQQMain();
					myTencentQQMain.init(myActivity);
				}
				myTencentQQMain.LoginoutQQ(myActivity);
			}
		});
	}
	//paycenter充值中心
	public void startPayCenterWebPay(final String params){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Kept in a field so onKeyDown can ask it to leave its web page when Back is
				// pressed.
				if (payCenterWebPay == null) {
					payCenterWebPay = new PayCenterWebPay(myActivity);
				}
				payCenterWebPay.openPayCenterWebPay(params);
			}
		});
	}
	//支付宝支付
	public void openAlipay(String Orderid, String Subject, String Body,String Total_fee,final int Mid,String ProductDec){
		return;
	}
	
	//得到购买纪录
	public void getBuyRecordInfo(int mid)
	{
		// Runs on the calling thread, not through mHandler. The database opens on the first call
		// and stays open until onDestroy. The records go to Unity inside MarketOrderUtil rather
		// than being returned, and mid 42 becomes the selection argument "42".
		if(marketOrderUtil == null)
		{
			marketOrderUtil = new MarketOrderUtil(this);
		}
		marketOrderUtil.GetBuyRecordInfo(""+mid);
	}
	
	//弹出选择头像对话框
	public void showChoosePicDialog(){
		// Each call replaces the previous Photo, so only the newest one receives results and can
		// see its pending camera file.
		photo = new Photo();
		photo.showChoosePicDialog(Login.this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//回调使用相册，相机返回
		if(photo != null){
			photo.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onDestroy() {
		if(marketOrderUtil != null){
			marketOrderUtil.close();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean bRet = true;
        // For Back or Escape while a pay page exists: if exitPayWeb returns true, the key stops
        // here and false is returned. Otherwise, and for any other key, payCenterWebPay is cleared
        // and super handles the key, so the next startPayCenterWebPay builds a fresh instance.
        if((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) && payCenterWebPay != null){
        	bRet = !payCenterWebPay.exitPayWeb();
        }
        
        if(bRet){
        	payCenterWebPay = null;
            return super.onKeyDown(keyCode, event);
        }else{
        	return false;
        }
    }
	
	public static void hideSoftKeyboard(Activity activity) {  
		// The focused view supplies the window token. With no focus, nothing is hidden, and errors
		// are only printed.
		if (activity == null || activity.isFinishing())
			return;
		
        InputMethodManager mgr = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
        View v = activity.getCurrentFocus(); 
        if (v != null) {
                try {
                         mgr.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                } catch (Exception e) {
                         e.printStackTrace();
                }
        }
	} 
	
	/**注册博雅ID*/
	public void registLanveriaID()
	{
		// The package name is read before posting and passed to the web page as its data path.
		final String dataPath = getPackageName();
		mHandler.post(new Runnable() {
			@Override
			public void run() 
			{
				if (connectLanveriaID == null) {
					connectLanveriaID = new ConnectLanveriaID(myActivity);
				}
				// The page opens only if setLoginData accepts the data; here that is "0" and three
				// empty strings.
				if(connectLanveriaID.setLoginData("0", "", "", ""))
				{
					connectLanveriaID.openConnectLanveriaIDWeb(1, dataPath);	
				}
			}
		});
	}
	
	/**登录博雅ID*/
	public void loginLanveriaID(final String isLogin,final String bid,final String email,final String phone)
	{
		final String dataPath = getPackageName();
		mHandler.post(new Runnable() {
			@Override
			public void run() 
			{
				if (connectLanveriaID == null) {
					connectLanveriaID = new ConnectLanveriaID(myActivity);
				}
				if(connectLanveriaID.setLoginData(isLogin, bid, email, phone))
				{
					connectLanveriaID.openConnectLanveriaIDWeb(2, dataPath);
				}		
			}
		});
	}
	
	/**退出博雅ID*/
	public void quitLanveriaIDView()
	{
		mHandler.post(new Runnable() {
			@Override
			public void run() 
			{
				// The field is not cleared, so a later register or login call reuses this closed
				// instance.
				if (connectLanveriaID != null) {
					connectLanveriaID.close();
				}
				
			}
		});
	}
}
