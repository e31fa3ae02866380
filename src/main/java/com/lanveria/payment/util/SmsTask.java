/*
 * Does all its work in the constructor: registers a one-shot receiver for its own sent action,
 * then sends the text with a PendingIntent that broadcasts that action.
 */
package com.lanveria.payment.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

/**
 * Sends the pay text to the pay number at once; the callback hears the text when the phone
 * reports it sent.
 */
public class SmsTask {
	private static final String ACTION_SMS_SENT = "com.lanveria.payment.SMS_SENT";

	public SmsTask(final Context context, final String content, String target, final Callback<String> callback) {
		// Registered before sending, so the sent report already has a listener.
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				// Unregistering first means the receiver answers one report only.
				ctx.unregisterReceiver(this);
				if (getResultCode() == Activity.RESULT_OK) {
					callback.onCallback(content);
				} else {
					// A failed send is only logged, and the callback is never called in that case.
					BDebug.d("SmsTask", "sms not sent: " + getResultCode());
				}
			}
		}, new IntentFilter(ACTION_SMS_SENT));
		PendingIntent sent = PendingIntent.getBroadcast(context, 0,
				new Intent(ACTION_SMS_SENT).setPackage(context.getPackageName()), 0);
		SmsManager.getDefault().sendTextMessage(target, null, content, sent, null);
	}
}
