/*
 * Walks through the host's calls in order and prints each result instead of asserting, so it fails
 * only by exception. The launcher is found by name from the package's launch intent, and the other
 * steps follow MainActivityTest: open a page, schedule and fire a notification, cancel, then read
 * and scan storage.
 */
package com.melreria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The host's part: Android (Robolectric here) starts the launch activity that the manifest names,
 * then the game's scripts call MainActivity's public methods; each result is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the manifest names a class that is not an
		// Activity; the cast on the next line throws the same if it is not MainActivity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		MainActivity main = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("started: " + main.getClass().getName());

		main.startWebView("https://example.org/one::https://example.org/two");
		Intent started = shadowOf(main).getNextStartedActivity();
		System.out.println("startWebView: " + started.getComponent().getClassName() + " url=" + started.getStringExtra("url"));
		// Robolectric only records startActivity, so the recorded intent is used to build the page
		// by hand.
		Activity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
		// Relies on the layout: the content view's first child is a ViewGroup whose first child is
		// the WebView.
		WebView webView = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		System.out.println("page loaded: " + shadowOf(webView).getLastLoadedUrl());

		main.scheduleNotification(app.getPackageName(), "Later", "Second", "Fires after 90 s", "90");
		// Set second but due first, so the alarm fired below is this 30-second "First" one.
		main.scheduleNotification(app.getPackageName(), "Soon", "First", "Fires after 30 s", "30");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		System.out.println("scheduleNotification: " + alarms.getScheduledAlarms().size() + " alarms");
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		// Only one alarm has fired, so the first posted notification is the "First" one.
		Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		System.out.println("notification: title=" + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
				+ " text=" + posted.extras.getCharSequence(Notification.EXTRA_TEXT));

		main.cancelAllSchedules();
		// One alarm is still pending here, and cancelAllSchedules should leave zero.
		System.out.println("cancelAllSchedules: " + alarms.getScheduledAlarms().size() + " alarms left");

		System.out.println("getExternalDirectory: " + main.getExternalDirectory("skins"));
		main.scanExternalDirectory("/skins");
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		Intent broadcast = broadcasts.get(broadcasts.size() - 1);
		System.out.println("scanExternalDirectory: " + broadcast.getAction() + " " + broadcast.getData());
	}
}
