/*
 * Drives MainActivity under Robolectric and checks each public method by what it leaves in the
 * shadow services: started activities, scheduled alarms, posted notifications, toasts and
 * broadcasts. launch() rebuilds the activity and fetches the alarm and notification shadows before
 * every test. fire() delivers the next alarm and then drains the main looper, so the receiver's
 * work can be asserted. The static MainActivity.eventIDs outlives each test's activity.
 */
package com.melreria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.unity3d.player.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Application app;
	private MainActivity main;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void launch() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.melreria");
		// The manifest must name MainActivity as the launcher; a package without one gives a null
		// intent and a NullPointerException here.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void launcherStartsMainActivityWithItsMenu() {
		// PopupMenu supplies a real Menu without an action bar; onCreateOptionsMenu must return
		// true for the menu to be shown.
		Menu menu = new PopupMenu(main, new View(main)).getMenu();
		assertTrue(main.onCreateOptionsMenu(menu));
	}

	@Test
	public void startWebViewPassesTheUrlOrNone() {
		// The "::"-joined list of URLs must reach the extra unchanged, since WebViewActivity
		// splits it.
		main.startWebView("https://a.org::https://b.org");
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("https://a.org::https://b.org", started.getStringExtra("url"));
		// An empty URL becomes "none", both through startWebView and through the static launcher.
		main.startWebView("");
		assertEquals("none", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
		WebViewActivity.launchWebViewActivity(main, "");
		assertEquals("none", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void scheduleNotificationSetsOneAlarmPerEvent() {
		long now = System.currentTimeMillis();
		// The last argument is a delay in seconds, as text; 90 and then 30 give two alarms.
		main.scheduleNotification("com.melreria", "top", "title", "body", "90");
		main.scheduleNotification("com.melreria", "top", "title", "body", "30");
		assertEquals(2, alarms.getScheduledAlarms().size());
		// The 30-second alarm is expected next although it was set second: now + 30 × 1000 = now +
		// 30000, with 2000 ms allowed for the calls themselves.
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(now + 30000, alarm.triggerAtTime, 2000);
		// The alarm's PendingIntent targets NotificationReciever and carries the icon resource ids
		// as int extras.
		Intent sent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(NotificationReciever.class.getName(), sent.getComponent().getClassName());
		assertEquals(R.drawable.icon_sb, sent.getIntExtra("sicon", 0));
		assertEquals(R.drawable.icon_lb, sent.getIntExtra("licon", 0));
	}

	@Test
	public void nonNumericCountThrowsAndSchedulesNothing() {
		// "soon" fails number parsing before any alarm is set; fail() catches a call that does not
		// throw.
		try {
			main.scheduleNotification("com.melreria", "top", "title", "body", "soon");
			fail();
		} catch (NumberFormatException expected) {
			assertTrue(alarms.getScheduledAlarms().isEmpty());
		}
	}

	@Test
	public void firedAlarmPostsTheNotification() {
		main.scheduleNotification("com.melreria", "Ticker", "Title", "Body", "5");
		fire();
		Notification posted = notifications.getAllNotifications().get(0);
		assertEquals("Title", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Body", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Ticker", posted.tickerText.toString());
		assertEquals(R.drawable.icon_sb, posted.getSmallIcon().getResId());
		assertNotNull(posted.getLargeIcon());
		// Tapping the notification opens the launch activity of the package given, here
		// MainActivity.
		Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void packageWithoutLaunchActivityGivesErrorToast() {
		// This package has no launch activity, so the receiver shows an "ERROR" toast and posts
		// nothing.
		main.scheduleNotification("com.example.absent", "Ticker", "Title", "Body", "5");
		fire();
		assertEquals("ERROR", ShadowToast.getTextOfLatestToast());
		assertTrue(notifications.getAllNotifications().isEmpty());
	}

	@Test
	public void cancelAllSchedulesCancelsEveryAlarm() {
		main.scheduleNotification("com.melreria", "top", "title", "body", "60");
		main.scheduleNotification("com.melreria", "top", "title", "body", "120");
		// Both alarms go, and the static eventIDs must be emptied too, or ids would outlive the
		// activity.
		main.cancelAllSchedules();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertTrue(MainActivity.eventIDs.isEmpty());
	}

	@Test
	public void externalDirectoryIsTheStoragePath() {
		// The argument does not change the result: it is always the storage root.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), main.getExternalDirectory("any"));
	}

	@Test
	public void scanBroadcastsAFileScan() {
		main.scanExternalDirectory("/skins");
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent scan = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file://" + Environment.getExternalStorageDirectory() + "/skins", scan.getDataString());
	}

	private void fire() {
		// Firing sends the PendingIntent, but the receiver runs only once the main looper is
		// idled.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
