/*
 * Exercises KernelApplication's calls and KernelReceiver's notice scheduling under Robolectric,
 * checking the shadowed alarm and notification managers, shared preferences and the UnityPlayer
 * stub's message list. Notices are saved in preferences: their ids under "KernelReceiver@@" key
 * "ids", and each notice's data under "KernelReceiver@<id>". Static state (the receiver's id map,
 * the stored player info, initRunnable and the message list) is reset before each test so every
 * test starts as a fresh process would.
 */
package com.solmenia.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.solmenia.sdk.SdkActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KernelApplicationTest {
	/**
	 * Start time in seconds, far past the current time, so setNotice keeps it unchanged; the
	 * expected trigger is LATER * 1000L, and the long factor matters because 2000000000 * 1000
	 * overflows an int.
	 */
	private static final int LATER = 2000000000;

	private SdkActivity activity;

	private ShadowAlarmManager alarms;

	@Before
	public void start() throws Exception {
		forgetNotices();
		// playerInfo is private, so it is cleared by reflection to make getPlayerInfo start at
		// null.
		Field _player = KernelApplication.class.getDeclaredField("playerInfo");
		_player.setAccessible(true);
		_player.set(null, null);
		// Cleared so a runnable left by an earlier test is not run by this test's init.
		KernelApplication.initRunnable = null;
		// Setting up the activity already sends SDK messages to the game, which is why the list is
		// cleared only after this line.
		activity = Robolectric.buildActivity(SdkActivity.class).setup().get();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		UnityPlayer.messages.clear();
	}

	// Empties the receiver's in-memory map, as a fresh process has it.
	private static void forgetNotices() throws Exception {
		Field _map = KernelReceiver.class.getDeclaredField("idMapNData");
		_map.setAccessible(true);
		((Map<?, ?>) _map.get(null)).clear();
	}

	private String savedIds() {
		return activity.getSharedPreferences("KernelReceiver@@", Context.MODE_PRIVATE).getString("ids", null);
	}

	private static String alarmId(ScheduledAlarm alarm) {
		// Each alarm's PendingIntent carries its notice id as the "id" extra, which is how fire
		// and the assertions find a notice's alarm.
		return shadowOf(alarm.operation).getSavedIntent().getStringExtra("id");
	}

	// Delivers the intent that the alarm for noticeId carries, as the system does when it goes off.
	private void fire(String noticeId) {
		for (ScheduledAlarm _alarm : alarms.getScheduledAlarms()) {
			if (alarmId(_alarm).equals(noticeId)) {
				new KernelReceiver().onReceive(activity.getApplicationContext(), shadowOf(_alarm.operation).getSavedIntent());
			}
		}
	}

	@Test
	public void initSendsConfigAndRunsTheWaitingRunnableOnce() {
		// A one-element array, because the anonymous Runnable can only change a final local
		// through its contents.
		final int[] _runs = { 0 };
		KernelApplication.initRunnable = new Runnable() {

			@Override
			public void run() {
				// init must clear initRunnable before running it; otherwise the second init below
				// would run it a second time.
				assertNull(KernelApplication.initRunnable);
				_runs[0]++;
			}
		};
		KernelApplication.init();
		KernelApplication.init();
		assertEquals(1, _runs[0]);
		// Only the first three messages are checked: package name, version name and version code
		// from the app's package info.
		assertEquals(Arrays.asList("AB_SDK Config PackageName:com.solmenia", "AB_SDK Config VersionName:1.0", "AB_SDK Config VersionCode:1.0.1"), UnityPlayer.messages.subList(0, 3));
	}

	@Test
	public void initRestoresSavedNotices() {
		// Seeds the preferences that an earlier process would leave behind; "i" 0 makes a single
		// shot, "s" the start second, "a" the activity to open.
		activity.getSharedPreferences("KernelReceiver@@", Context.MODE_PRIVATE).edit().putString("ids", "saved").commit();
		activity.getSharedPreferences("KernelReceiver@saved", Context.MODE_PRIVATE).edit().putString("a", SdkActivity.class.getName()).putInt("s", LATER).putInt("i", 0).putString("t", "T").putString("c", "C").commit();
		KernelApplication.init();
		ScheduledAlarm _alarm = alarms.peekNextScheduledAlarm();
		assertEquals("saved", alarmId(_alarm));
		assertEquals(LATER * 1000L, _alarm.triggerAtTime);
	}

	@Test
	public void setNoticeSchedulesSavesAndReplaces() {
		KernelApplication.setNotice("n1", LATER, 0, "T", "C");
		ScheduledAlarm _alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, _alarm.type);
		assertEquals(LATER * 1000L, _alarm.triggerAtTime);
		assertEquals(KernelReceiver.class.getName(), shadowOf(_alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals("n1", savedIds());
		SharedPreferences _data = activity.getSharedPreferences("KernelReceiver@n1", Context.MODE_PRIVATE);
		assertEquals(SdkActivity.class.getName(), _data.getString("a", null));
		assertEquals("T", _data.getString("t", null));

		// A repeating notice that started in the past moves onto the next slot after now.
		int _now = (int) (System.currentTimeMillis() / 1000);
		// Same id, so the old alarm is replaced. Worked: slots fall at now-250 + 60k, and the
		// first one after now is k = 5, giving now+50, hence a trigger of (now+50)*1000 ms and an
		// interval of 60000 ms.
		KernelApplication.setNotice("n1", _now - 250, 60, "T", "C");
		assertEquals(1, alarms.getScheduledAlarms().size());
		_alarm = alarms.peekNextScheduledAlarm();
		assertEquals(60000L, _alarm.interval);
		assertEquals((_now + 50) * 1000L, _alarm.triggerAtTime);
	}

	@Test
	public void cancelNoticeRemovesItsAlarmAndId() {
		KernelApplication.setNotice("a", LATER, 0, "T", "C");
		KernelApplication.setNotice("b", LATER, 0, "T", "C");
		KernelApplication.cancelNotice("a");
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals("b", alarmId(alarms.peekNextScheduledAlarm()));
		assertEquals("b", savedIds());
	}

	@Test
	public void firedAlarmPostsTheNotification() throws Exception {
		ShadowNotificationManager _notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		// An intent with no notice id posts nothing.
		new KernelReceiver().onReceive(activity, new Intent());
		assertEquals(0, _notifications.size());

		KernelApplication.setNotice("once", LATER, 0, "Title", "Body");
		KernelApplication.setNotice("daily", LATER, 86400, "Daily", "Again");
		fire("once");
		Notification _notification = _notifications.getNotification(0);
		assertEquals("Title", _notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Body", _notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(SdkActivity.class.getName(), shadowOf(_notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// A single shot that fired drops its id from the saved list; the repeating one stays.
		assertEquals("daily", savedIds());

		fire("daily");
		// Both notices post under notification id 0, so the daily one replaces the first.
		assertEquals("Daily", _notifications.getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("daily", savedIds());

		// A single shot that fires in a fresh process keeps the other saved ids.
		KernelApplication.setNotice("later", LATER, 0, "T", "C");
		// With the in-memory map emptied, the receiver has only the saved preferences to work
		// from.
		forgetNotices();
		fire("later");
		assertEquals("daily", savedIds());
	}

	@Test
	public void abParamsComeFromTheManifest() {
		assertArrayEquals(new String[] { "sgyjz", "sgyjz", "1" }, KernelApplication.get_ABParams());
		// Without meta-data, get_ABParams returns null instead of failing.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.solmenia").applicationInfo.metaData = null;
		assertNull(KernelApplication.get_ABParams());
	}

	@Test
	public void openReadBytesReadsAnAsset() {
		assertEquals("hi", new String(KernelApplication.openReadBytes("hello.txt")));
		// A missing asset gives null, not an exception.
		assertNull(KernelApplication.openReadBytes("missing.txt"));
	}

	@Test
	public void openUriStartsAViewAndPlayerInfoIsKept() {
		KernelApplication.openUri("https://example.com/game");
		Intent _intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, _intent.getAction());
		assertEquals(Uri.parse("https://example.com/game"), _intent.getData());

		// Null until submitPlayInfo is called; start() clears it between tests.
		assertNull(KernelApplication.getPlayerInfo());
		KernelApplication.submitPlayInfo(1, 42L, "Hero", 10, 7L, "Zone 7", 500L, 2, "Guild", 0L);
		assertEquals("Hero", KernelApplication.getPlayerInfo().roleName);
		assertEquals(7L, KernelApplication.getPlayerInfo().serverId);
	}
}
