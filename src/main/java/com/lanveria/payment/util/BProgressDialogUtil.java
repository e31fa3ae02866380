package com.lanveria.payment.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanveria.payment.R;

/**
 *  进度Dialog提示
 */
public class BProgressDialogUtil {

	/**
	 * Only one progress dialog is tracked. Showing a new one closes the previous one first.
	 */
	private static Dialog mProgressDialog;
	
	public static void showDialog(Context context, String title, CharSequence message) {
		closeDialog(context);
		ViewGroup mViewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bypayment_dialog_progress, null);
		// The message view must be the second child of the layout root.
		TextView loadText = (TextView) mViewGroup.getChildAt(1);
		loadText.setText(message);
		mProgressDialog = new Dialog(context,R.style.DialogTransparentTheme);
		mProgressDialog.setContentView(mViewGroup);
		mProgressDialog.show();
	}
	
	public static void closeDialog(Context context){
		// context must be an Activity. Once it is destroyed, the dialog is neither dismissed nor
		// cleared, so a later close tries again.
		if (mProgressDialog != null && !((Activity)context).isDestroyed()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
}
