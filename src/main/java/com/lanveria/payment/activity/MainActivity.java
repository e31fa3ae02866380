/*
 * Shows a full-screen grid of payment methods, with a description and amount read from the shared
 * parameter map, and sends the tapped method to an SMS, SDK, web or mode-based payment path. The
 * activity is its own result callback: onSuccess and onFailure store the outcome in static fields,
 * record a reback node and pass the result on to the static mIPayCallback. onDestroy sends the
 * collected pay data, delivers any result still pending, restores the former orientation and
 * clears all static state. The parameter map must be set before launch, or the activity finishes
 * at once.
 */
package com.lanveria.payment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveria.payment.R;
import com.lanveria.payment.model.PayModel;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.unionpay.UnionPayWrapper;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BDialogUtil;
import com.lanveria.payment.util.BPayConfigUtil;
import com.lanveria.payment.util.BPayProxy;
import com.lanveria.payment.util.BTouchStateListener;
import com.lanveria.payment.util.BUtility;
import com.lanveria.payment.util.ImageLoader;
import com.lanveria.payment.util.UIUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 支付方式选择界面
 */
@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements LanveriaPayResultCallback {

	private List<PayModel> modelList;
	private LayoutInflater inflater;
	private BaseAdapter adapter;
	private GridView gridView;
	private BTouchStateListener mBTouchStateListener = new BTouchStateListener();
	/**
	 * Set from outside before launch; onDestroy resets it to null, so each payment session must
	 * set it again.
	 */
	public static LanveriaPayResultCallback mIPayCallback = null; // 支付回调
	/**
	 * Holds the last result until invokeCallback delivers it; if no callback is set at that moment
	 * the value stays here and onDestroy tries again.
	 */
	protected static LanveriaPayResultCodes backCode = null;
	protected static String backResult = null;
	/**
	 * Stays null when the requested orientation already matched, so onDestroy only restores an
	 * orientation this activity changed.
	 */
	private Integer formerOrientation;
	
	public Activity getMyContext(){
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why both window calls
		// come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, // 去掉状态栏
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		initScreenOrientation();
		setContentView(R.layout.pay_main_new);
		
		// An optional bitmap replaces the root background; when it is null the layout's own
		// background is kept.
		Bitmap bm = UIUtil.getBitmap();
		if(null!=bm){
			BitmapDrawable bd = new BitmapDrawable(bm);
			View content = findViewById(R.id.rootContent);
			content.setBackgroundDrawable(bd);
		}

		if (BConstant.getParameterMap() == null) {
			finish();
		} else {

			// Configuration from BUtility is tried first, and BConstant's list is the fallback
			// when that result is null or empty.
			modelList = BUtility.getInitConfig(this);

			if (modelList == null || modelList.isEmpty()) {
				modelList = BConstant.getInitConfig(this);
			}

			// If both sources are empty, no text, close handler or grid adapter is set up.
			if (modelList != null && !modelList.isEmpty()) {
				((TextView) findViewById(R.id.main_xprice_id))
						.setText(""+ BConstant.getParameterMap().get("desc")); // 设置中文显示
				((TextView) findViewById(R.id.main_zprice_id))
						.setText(""+ BConstant.getParameterMap().get("amt"));

				findViewById(R.id.main_close_id).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								exit();
							}
						});
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				gridView = (GridView) findViewById(R.id.gridView1);
				// A transparent ColorDrawable(0) hides the grid's default selection highlight.
				gridView.setSelector(new ColorDrawable(0));
				gridView.setOnItemClickListener(mItemClickListener);

				adapter = new BaseAdapter() {
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						// Each inflated item view keeps its holder in its tag, so recycled views
						// skip findViewById.
						ItemHolder holder = null;
						if (convertView == null) {
							holder = new ItemHolder();
							convertView = inflater.inflate(
									R.layout.grid_item, null);
							holder.imgView = (ImageView) convertView
									.findViewById(R.id.item_img);
							holder.nameView = (TextView) convertView
									.findViewById(R.id.item_name);
							holder.tv = (TextView) convertView
									.findViewById(R.id.item_textview);
							convertView.setTag(holder);
						} else {
							holder = (ItemHolder) convertView.getTag();
						}

						PayModel model = modelList.get(position);
						// A value of 1 means getImageUrl names a local resource that is resolved
						// by name; any other value loads the image through ImageLoader.
						if (model.isImgLocol() == 1) {
							holder.imgView.setBackgroundResource(BUtility
									.getResId(getMyContext(), model
											.getImageUrl()));
						} else {
							ImageLoader.loadImage(MainActivity.this,
									model.getImageUrl(), holder.imgView);
						}
						if (!TextUtils.isEmpty(model.getShowVaule())) {
							holder.tv.setVisibility(View.VISIBLE);
							holder.tv.setText(model.getShowVaule());
						} else {
							holder.tv.setVisibility(View.GONE);
						}

						holder.nameView.setText(BUtility
								.getPayModelDisplayName(model));
						return convertView;
					}

					@Override
					public long getItemId(int position) {
						return position;
					}

					@Override
					public Object getItem(int position) {
						return modelList.get(position);
					}

					@Override
					public int getCount() {
						return modelList.size();
					}
				};
				gridView.setAdapter(adapter);
				loadCustomize();
				// Records that the selection screen was shown; the collected data is sent in
				// onDestroy.
				PayDataUtility.addPayData("squareUI", "", "");
			}
		}
	}

	/**
	 * Landscape is the default, and portrait is used only when the "orientation" parameter equals
	 * "1". Example: requested orientation -1 (unspecified) with aim 0 (landscape) sets 0 and
	 * stores -1 for restoring.
	 */
	private void initScreenOrientation() {

		int aimOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		try {
			// A null parameter map throws here; the catch keeps the landscape default, and
			// onCreate then finishes the activity.
			Object code = BConstant.getParameterMap().get("orientation");
			Log.d(getClass().getSimpleName(), "orientationCode: " + code);
			if ("1".equals(code)) {
				aimOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		int orientation = getRequestedOrientation();
		if (orientation != aimOrientation) {

			setRequestedOrientation(aimOrientation);

			formerOrientation = orientation;
		}

	}

	/**
	 * grid 的每一项监听
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// With no network, only the alert dialog is shown and no payment is started.
			if (!BUtility.getAlertOfNetWork(MainActivity.this)) {
				BDialogUtil dialog = new BDialogUtil(MainActivity.this,true);
				dialog.showDialog("温馨提示",BConstant.getNetAlert(MainActivity.this, "nonetwork"), null, null, null);
			} else {
				PayModel model = modelList.get(position);
				// For "sdk" methods, pmode "0" goes to SMS payment and any other pmode opens the
				// SDK window. For other methods, a non-empty payUrl opens a web window; otherwise
				// startByMode runs.
				if ("sdk".equals(model.getPayType())) {
					if ("0".equals(model.getPmode())) {
						BUtility.smsPay(MainActivity.this,
								BConstant.getParameterMap(), MainActivity.this);
					} else
						new BPayProxy().openSdkWindow(getMyContext(),
								model.getPmode(), BConstant.getParameterMap(),
								MainActivity.this);
				} else {
					if (!TextUtils.isEmpty(model.getPayUrl())) {
						new BPayProxy().openWebWindow(getMyContext(),
								model.getPayUrl());
					} else {
						// Passes mIPayCallback directly instead of this activity, so results from
						// this path skip the static fields and the reback node.
						BUtility.startByMode(MainActivity.this,
								model.getPmode(),
								BConstant.getParameterMap(), mIPayCallback);
					}

				}
			}
		}
	};

	private class ItemHolder {
		TextView nameView;
		ImageView imgView;
		TextView tv;
	}

  /**
   * 预加载支付配置信息
   */
	protected void loadCustomize() {
		if (BConstant.getParameterMap() != null) {
			// Only appid and sid from the parameter map are sent for preloading the config.
			HashMap requestMap = new HashMap<String, String>();
			requestMap.put("appid", BConstant.getParameterMap().get("appid"));
			requestMap.put("sid", BConstant.getParameterMap().get("sid"));
			BPayConfigUtil.preLoadConfigInfo(getApplicationContext(),
					requestMap);
		}

	}

	@Override
	public void onSuccess(LanveriaPayResultCodes code, String result) {
		// Both result paths store the outcome before invokeCallback runs, so a null code can fall
		// back to backCode.
		backCode = code;
		backResult = result;
		BDebug.d("onSuccess", "onSuccess  "+code);
		PayDataUtility.setPtype("1");
		addRebackNode();
		invokeCallback(code);
	}

	@Override
	public void onFailure(LanveriaPayResultCodes code, String result) {
		backCode = code;
		backResult = result;
		BDebug.d("onFailure", "onFailure  "+code);
		PayDataUtility.setPtype("2");
		addRebackNode();
		invokeCallback(code);
	}
	
	/**
	 * STATUS_SUCCESS goes to onSuccess and any other non-null code to onFailure. When both code
	 * and backCode are null, neither is called, but the stored values are still cleared.
	 */
	private void invokeCallback(LanveriaPayResultCodes code) {
		if(null == code){
			code = backCode;
		}
		if (mIPayCallback != null){
			if (code == LanveriaPayResultCodes.STATUS_SUCCESS){
				mIPayCallback.onSuccess(backCode, backResult);
			} else if (code != null) {
				mIPayCallback.onFailure(backCode, backResult);
			}
			// Clearing here stops onDestroy from delivering the same result twice.
			backCode = null;
			backResult = null;
		}
	}

	@Override
	public void onOrderCreated(String orderId, String pmode,
			HashMap<?, ?> paramsMap) {
		BDebug.d("onOrderCreated", "orderId: " + orderId + ",pmode: " + pmode);
		// Skips forwarding when this activity is itself the registered callback, which would
		// otherwise call this method again without end.
		if (mIPayCallback != null && mIPayCallback != this) {
			BDebug.d("onOrderCreated", "" + mIPayCallback);
			mIPayCallback.onOrderCreated(orderId, pmode, paramsMap);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is handed to the UnionPay wrapper, whatever the request code.
		UnionPayWrapper.onPayResult(data);
	}

	protected void addRebackNode() {
		PayDataUtility.addPayData("reback", "", "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sends the collected pay data before any pending result is delivered.
		PayDataUtility.sendPayData(BConstant.getParameterMap());
		invokeCallback(backCode);
		if (formerOrientation != null) {
			setRequestedOrientation(formerOrientation);
		}
		backCode = null;
		backResult = null;
		mIPayCallback = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("onKeyDown  ");
		// exit always returns true, so a back press shows the confirm dialog and is consumed
		// there.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!exit()) {
				// 如果点击的是返回键 则调用系统的返回键监听程序
				return super.onKeyDown(keyCode, event);
			} else {
				// 已弹出确认框，由对话框决定是否离开
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only the dialog's confirm button finishes the activity; cancelling or dismissing it leaves
	 * the screen open.
	 */
	protected boolean exit() {
		BDialogUtil dialog = new BDialogUtil(this,true);
		dialog.showDialog("温馨提示","确认离开？", "取消", "确定", new BDialogUtil.IDealDialog() {
			
			@Override
			public void okDeal(View v) {
				finish();
			}
			
			@Override
			public void cancelDeal(View v) {
				
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		return true;
	}
}
