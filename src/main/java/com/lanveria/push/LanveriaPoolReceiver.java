/*
 * Turns a matching broadcast into a status-bar notification that opens LanveriaPool with the
 * broadcast's extend string as an extra. onReceive filters on the action and takes the title from
 * the app name resource, then sendNotification builds the notification and posts it.
 */
package com.lanveria.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.lanveria.billiards.LanveriaPool;
import com.lanveria.billiards.R;
import com.lanveria.util.BDebug;

public class LanveriaPoolReceiver extends BroadcastReceiver {
	public static final String ACTION_NOTIFICATION = "com.boyaapool.notification";
	
	private void sendNotification(Context context, String title, String content, String extend) {
		BDebug.d("sendNotification", ">>>title:" + title + ",message:" + content + ", extend:" + extend);
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent it = new Intent(context, LanveriaPool.class);
		it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		it.putExtra("extend", extend);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so tapping the notification delivers the latest extend value.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(title)
				.setContentText(content)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND);
		builder.setContentIntent(pendingIntent);
		// The fixed id 1 makes each new notification replace the one already shown.
		nm.notify(1, builder.build());
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		BDebug.d("LanveriaPoolReceiver", ">>> receive:" + intent.getAction());
		if (intent.getAction().equals(ACTION_NOTIFICATION)) {
			String title = context.getString(R.string.app_name);
			String message = intent.getStringExtra("message");
			String extend = intent.getStringExtra("extend");
			sendNotification(context, title, message, extend);
		}
	}

}
