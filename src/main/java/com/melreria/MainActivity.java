/*
 * Unity host activity that the game calls into to open the web view, schedule and cancel local
 * notifications, and reach external storage. Each alarm gets a request code from the eventID
 * counter, and that code is recorded in eventIDs. cancelAllSchedules rebuilds matching
 * PendingIntents from that list, so only alarms scheduled here can be cancelled.
 */
package com.melreria;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;

import com.unity3d.player.R;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends UnityPlayerActivity {
	
	public Context mContext = null; //Context of current activity
	public AlarmManager am; //Alarm manger for scheduling the notification
	PendingIntent pendingAlarm; //Pending intent for alarm broadcasting
	public static ArrayList<Integer> eventIDs = new ArrayList<Integer>(); //Array of scheduled events to be able to cancel them
	public static int eventID=1; //First free event ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Kept for startWebView, which builds its Intent from this context.
    	mContext = this;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	//Launch WebViewActivity
	public void startWebView(String urlString){
		Intent intent = new Intent(mContext, WebViewActivity.class);
		// An empty url becomes the marker "none", which WebViewActivity replaces with its default
		// page.
		if (urlString.equals("")){
			intent.putExtra("url", "none");
		}else{
			intent.putExtra("url", urlString);
		}
		startActivity(intent);		
	}
	
	public void scheduleNotification(final String appToLaunch,
			final String txMessageTop, final String txMessageTitle,
			final String txMessageBody, final String seconds) {
		Log.d("00", "YABIM SCHEDULE");

		Calendar cal = Calendar.getInstance();
		// A non-numeric seconds string throws NumberFormatException before anything is scheduled;
		// "60" sets the alarm one minute from now.
		cal.add(Calendar.SECOND, Integer.parseInt(seconds));

		 Log.d("00", "YABIM SCHEDULE 2" + txMessageTop + txMessageTitle +
		 txMessageBody + Integer.parseInt(seconds));

		Intent alarmIntent = new Intent(this, NotificationReciever.class);

		// add message and title
		alarmIntent.putExtra("top", txMessageTop);
		alarmIntent.putExtra("title", txMessageTitle);
		alarmIntent.putExtra("body", txMessageBody);
		alarmIntent.putExtra("app", appToLaunch);

		// Icons are looked up by name in the appToLaunch package; getIdentifier yields 0 when the
		// drawable is absent, and the receiver gets that 0.
		int sresourceID = getResources().getIdentifier("icon_sb", "drawable",
				appToLaunch);
		int lresourceID = getResources().getIdentifier("icon_lb", "drawable",
				appToLaunch);

		alarmIntent.putExtra("sicon", sresourceID);
		alarmIntent.putExtra("licon", lresourceID);

		// A fresh request code per call keeps earlier alarms from being replaced.
		pendingAlarm = PendingIntent.getBroadcast(this, eventID, alarmIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		eventIDs.add(eventID);
		eventID++;
		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingAlarm);
		Log.d("00", "Scheduled");
	}
	
	//Cancel all previously scheduled alarms 
	public void cancelAllSchedules() {
		for (Integer aEventID : eventIDs) {
			am = (AlarmManager) MainActivity.this
					.getSystemService(Context.ALARM_SERVICE);

			// Extras are left out because PendingIntent matching ignores them; the same component
			// and request code find the alarm.
			Intent alarmIntent = new Intent(this, NotificationReciever.class);

			pendingAlarm = PendingIntent.getBroadcast(this, aEventID, alarmIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(pendingAlarm);
			pendingAlarm.cancel();
		}
		// eventID is not reset, so new alarms do not reuse a cancelled code.
		eventIDs.clear();
	}
	
	//Returns the absolute path of the external storage
	public String getExternalDirectory(String directory) 
	{
		File sdcard = Environment.getExternalStorageDirectory();
		return sdcard.getAbsolutePath();
	}

	public void scanExternalDirectory(String path)
	{
		// path is appended straight after the storage root, so it needs a leading separator, e.g.
		// "/Pictures/a.png".
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory()+ path)));
	}

}
