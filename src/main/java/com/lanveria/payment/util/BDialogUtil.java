/*
 * Builds the payment module's dialogs: a two-button alert whose buttons run an IDealDialog
 * callback and then dismiss, single- and multi-choice pickers built with AlertDialog.Builder, and
 * an SMS confirmation flow. The confirmation flow shows the alert, starts an SmsTask on OK and
 * reports cancellation through a LanveriaPayResultCallback, so each way of closing it (OK, cancel
 * button, back key) ends in an SmsTask or a callback call. The payment variant formats amount and
 * description as HTML before handing off to the same flow.
 */
package com.lanveria.payment.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanveria.payment.R;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;

import java.util.HashMap;

/**
 *  一个普通警示Dialog
 */
public class BDialogUtil extends Dialog {
	private TextView txt_message,txt_title;
	private Button bt_ok, bt_cancel;
	private IDealDialog mDealDialog;

	/**
	 * The cancel flag governs only the back key; touches outside never close the dialog. Both
	 * buttons call the current listener, if any, and then dismiss(), which does not fire an
	 * OnCancelListener, so only the back key reaches one.
	 */
	public BDialogUtil(Context context,boolean cancel) {
		super(context, R.style.DialogTransparentTheme);
		// The no-title feature must be requested before setContentView, otherwise the window
		// throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_alert_dialog_new);
		UIUtil.setBackgroundImage(findViewById(R.id.rootContent));
		setBackgroundImage();
		setCancelable(cancel);
		setCanceledOnTouchOutside(false);
		bt_ok = (Button) findViewById(R.id.pay_dialog_ok);
		bt_cancel = (Button) findViewById(R.id.pay_dialog_cancle);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mDealDialog != null) {
					mDealDialog.okDeal(v);
				}
				dismiss();
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mDealDialog != null) {
					mDealDialog.cancelDeal(v);
				}
				dismiss();
			}
		});
		txt_message = (TextView) findViewById(R.id.pay_dialog_msg);
		txt_title = (TextView) findViewById(R.id.pay_dialog_title);
	}

	private void setBackgroundImage(){
	}

	/**
	 * @param title 标题名称
	 * @param message 显示的信息
	 * @param cancel 取消键文字
	 * @param ok 确认键文字
	 * @param listen 处理方式
	 */
	public void showDialog(String title,CharSequence message, String cancel,
			String ok,
			IDealDialog listen) {
		setMyTitle(title);
		setMessage(message);
		// A cancel label makes the cancel button visible; with a null or empty label its
		// visibility stays as the layout sets it, as in the no-network alert in BPayProxy.
		if(!TextUtils.isEmpty(cancel)){
			bt_cancel.setVisibility(View.VISIBLE);
			bt_cancel.setText(cancel);
		}
		if(!TextUtils.isEmpty(ok)){
			bt_ok.setText(ok);
		}
		// The listener is stored before show(), so a button tapped right away already sees it;
		// with a null listener the buttons only dismiss.
		setDealDialog(listen);
		show();
	}
	private void setDealDialog(IDealDialog dealDialog) {
		mDealDialog = dealDialog;
	}

	/**
	 * String messages are laid out by length: up to 10 chars keep the layout's alignment, longer
	 * ones get a leading tab and left alignment, e.g. an 8-char string is set untouched while a
	 * 15-char one becomes tab plus text. Any other CharSequence is set unchanged.
	 */
	private void setMessage(CharSequence message) {
		if(!TextUtils.isEmpty(message)){
			if(message instanceof String){
				if(message.length()<=10){
					txt_message.setText(message);
				}else if(message.length()<=21){
					txt_message.setText("\t"+message);
					txt_message.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				}else{
					txt_message.setText("\t"+message);
					txt_message.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				}
			}else{
				txt_message.setText(message);
			}
		}
	}

	private void setMyTitle(CharSequence title) {
		// An empty title keeps whatever text the layout already shows.
		if(!TextUtils.isEmpty(title)){
			txt_title.setText(title);
		}
	}

	public interface IDealDialog {
		public void okDeal(View v);

		public void cancelDeal(View v);
	}

	/**
	 * Nothing is preselected (index -1); a pick first dismisses the dialog, then forwards the
	 * dialog and the chosen index to listener, which must not be null.
	 */
	public static Dialog createPicker(Context context, String[] list,final DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setSingleChoiceItems(list,-1,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				listener.onClick(dialog, which);
			}
		});
		return builder.create();
	}
	
	/**
	 * arrays gives the initial checked state of each entry, and listener receives every toggle
	 * while the dialog stays open.
	 */
	public static Dialog createMultyPicker(Context context, String[] list,final DialogInterface.OnMultiChoiceClickListener listener,boolean[] arrays) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMultiChoiceItems(list,arrays,listener);
		return builder.create();
	}
	
	public static void showSendSmsConfirmDialog(final Context mContext,CharSequence dialogMessage, final String target,final String content, final LanveriaPayResultCallback callback){
		// Cancelable so the back key can close it; SmsTask below gets the application context
		// rather than mContext.
		BDialogUtil dialog=new BDialogUtil(mContext, true);
		final Context appContext=mContext.getApplicationContext();
		// Closing with the back key is a cancel, as the cancel button is.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				callback.onFailure(LanveriaPayResultCodes.STATUS_CANCEL, null);
			}
		});
		dialog.showDialog(BConstant.getWeixinAlert(mContext, "prompt"),dialogMessage,
				mContext.getResources().getString(android.R.string.cancel),
				mContext.getResources().getString(android.R.string.ok),
				new IDealDialog() {
					
					@Override
					public void okDeal(View v) {
						// Success is reported only when SmsTask calls back.
						new SmsTask(appContext, content, target, new Callback<String>(){

							@Override
							public void onCallback(String param) {
								callback.onSuccess(LanveriaPayResultCodes.STATUS_SUCCESS, param);
							}
							
						});
					}
					
					@Override
					public void cancelDeal(View v) {
						// Reports STATUS_CANCEL as the back key does; the dismiss() that follows
						// does not fire the cancel listener, so the cancel is reported once.
						callback.onFailure(LanveriaPayResultCodes.STATUS_CANCEL, null);
					}
				});
	}
	
	public static void showSendPaySmsConfirmDialog(final Context context, HashMap<String,String>goodsInfo,final String target,final String content,final LanveriaPayResultCallback callback){
		final String msgTemplate = "使用短信支付<font color=\"#019aff\">%s</font>元，\n购买<font color=\"#019aff\">%s</font>";
		String price = BUtility.getResult(goodsInfo,"amt");
		String goods = BUtility.getResult(goodsInfo,"desc");
		// Amount fills the first placeholder and description the second, e.g. amt 6 and desc "100
		// gems" both appear in blue; the result is Spanned, not String, so setMessage skips its
		// tab and alignment handling.
		final CharSequence dialogMsg = Html.fromHtml(String.format(msgTemplate, price, goods));
		showSendSmsConfirmDialog(context, dialogMsg, target, content, callback);
	}
	
}
