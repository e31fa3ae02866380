/*
 * Receives the SDK's push broadcasts and logs their payload: either raw custom push data or the
 * registration id, each with its push name. Intents without extras are ignored, and any exception
 * raised while reading them is caught and printed.
 */
package com.lanveria.godsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanveria.util.BDebug;

public class MyGodSDKPushReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		BDebug.print("Lihua MyGodSDKPushReceiver.onReceive");
		if (null != intent) {
			try {
			Bundle bundle = intent.getExtras();
			if (null != bundle) {
				String action = intent.getAction();
				BDebug.print("Lihua action == " + action);
				// Only these two action strings are handled; any other action that carries extras
				// is ignored.
				if (action.equals("com.lanveria.godsdk.action.GodSDKPush.RECEIVE_RAW_DATA")) {
					//自定义的推送数据
					String receiveRawData = bundle.getString("rawData");
					BDebug.print("Lihua receiveRawData == " + receiveRawData);
					String pushName = bundle.getString("pushName");
					BDebug.print("Lihua pushName == " + pushName);
				} else if (action.equals("com.lanveria.godsdk.action.GodSDKPush.RECEIVE_REGISTRATION_ID")) {
					//推送Token
					String receiveRegistrationId = bundle.getString("registrationId");
					BDebug.print("Lihua receiveRegistrationId == " + receiveRegistrationId);
					String pushName = bundle.getString("pushName");
					BDebug.print("Lihua pushName == " + pushName);
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
