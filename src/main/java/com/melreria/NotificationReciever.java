/*
 * Receives the alarm broadcasts set by MainActivity.scheduleNotification and turns their extras
 * into a notification. onReceive stores the context in receiverContext, then calls
 * createNotification. That method plays the default notification sound, builds a tap intent that
 * launches the app package, and posts through the API available on the running platform.
 */
package com.melreria;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

public class NotificationReciever extends BroadcastReceiver {
	public Context receiverContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Catch the alarm broadcast, when alarm-time occurs
		try {
			// Must be assigned before createNotification, which reads the context only from this
			// field.
			receiverContext = context;
			String textTop = intent.getStringExtra("top");
			String textTitle = intent.getStringExtra("title");
			String textBody = intent.getStringExtra("body");
			// 0 when the extra is missing, the same value getIdentifier returns for an absent
			// drawable.
			int sicon = intent.getIntExtra("sicon", 0);
			int licon = intent.getIntExtra("licon", 0);
			String appToLaunch = intent.getStringExtra("app");
			createNotification(appToLaunch, textTop, textTitle, textBody, sicon, licon);
			
			Log.d("00", "Recieved");
		} catch (Exception e) {
			// Also catches failures from createNotification, such as a package without a launch
			// intent.
			Toast.makeText(context, "ERROR", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	//Method to create notification
	@SuppressWarnings("deprecation")
	private void createNotification(String appToLaunch,
			String textTop, String textTitle, String textBody, int sIcon,
			int lIcon) {
		
		NotificationManager mNotificationManager = (NotificationManager) receiverContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		try {
			// A null ringtone or failed playback ends up in this catch.
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(receiverContext,
					notification);
			r.play();
		} catch (Exception ex) {
			// Sound is optional; the notification is shown anyway
		}
		PackageManager pm = receiverContext.getPackageManager();
		// CLEAR_TOP with SINGLE_TOP brings an existing instance of the launch activity forward
		// instead of stacking a new one.
		Intent notificationIntent = pm.getLaunchIntentForPackage(appToLaunch).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 and no flags, so every notification shares one PendingIntent.
		PendingIntent contentIntent = PendingIntent	.getActivity(receiverContext, 0, notificationIntent, 0);
		
		// The Builder path runs from API 12 up; the older constructor path covers earlier
		// versions.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {

			Notification.Builder nb = new Notification.Builder(receiverContext)
					.setContentTitle(textTitle)
					.setContentText(textBody)
					.setAutoCancel(true)
					.setLargeIcon(
							BitmapFactory.decodeResource(
									receiverContext.getResources(), lIcon))
					.setSmallIcon(sIcon).setContentIntent(contentIntent)
					.setTicker(textTop);

			// build() exists from Jelly Bean; older versions use getNotification(). Fixed ID 100
			// means each alarm replaces the notification posted before.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				mNotificationManager.notify(100, nb.build());
			else
				mNotificationManager.notify(100, nb.getNotification());
		} else {

			long when = System.currentTimeMillis();

			Notification notification = new Notification(sIcon, textTop, when);

			notification.setLatestEventInfo(receiverContext, textTitle,
					textBody, contentIntent);

			// The legacy path posts under ID 1, separate from the 100 used above.
			int NOTIFICATION_ID = 1;

			mNotificationManager.notify(NOTIFICATION_ID, notification);

		}
	}
}
