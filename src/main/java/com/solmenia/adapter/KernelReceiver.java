/*
 * Schedules local notifications with AlarmManager and shows them when the alarm broadcast arrives.
 * Each notice id has its own SharedPreferences file holding title, content, activity class, start
 * and interval, and the file KernelReceiver@@ holds the comma-joined list of ids; idMapNData
 * caches both in memory. Writers first call loadNData so the map holds every saved id, then change
 * the map, and saveNIds rewrites the list from it. init re-arms all saved notices, and onReceive
 * drops one-shot notices from the list before posting the notification.
 */
package com.solmenia.adapter;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

@SuppressLint({ "WorldReadableFiles", "WorldWriteableFiles" })
public class KernelReceiver extends BroadcastReceiver {

	// Saved settings of one notice; start and interval are in seconds.
	protected static class NData {

		public int start;

		public int interval;

		public String title;

		public String content;

		public Class<?> activityClass;

	}

	// Cache of loaded notices; empty in a fresh process until loadNData or getNData fills it.
	private static Map<String, NData> idMapNData = new HashMap<String, NData>();

	// Cancelling needs a PendingIntent equal to the armed one, which getReceiverPendingIntent
	// rebuilds from the id. The id's preferences file stays, but the id leaves the list, so init
	// no longer re-arms it.
	public static void cancelNotification(Context context, String noticeId) {
		AlarmManager _alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		_alarmManager.cancel(getReceiverPendingIntent(context, noticeId));
		loadNData(context);
		idMapNData.remove(noticeId);
		saveNIds(context);
		System.out.println("KernelReceiver.cancelNotification at " + noticeId);
	}

	@SuppressLint("NewApi")
	public static void createNotification(Context context, String title, String content, Class<?> activityClass) {
		NotificationManager _notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent _intent = new Intent(Intent.ACTION_MAIN);
		_intent.setClass(context, activityClass);
		_intent.addCategory(Intent.CATEGORY_LAUNCHER);
		_intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent _pendingIntent = PendingIntent.getActivity(context, 0, _intent, 0);
		Notification _notification;
		try {
			Notification.Builder _builder = new Notification.Builder(context);
			_builder.setSmallIcon(android.R.drawable.sym_def_app_icon);
			_builder.setAutoCancel(true);
			_builder.setContentTitle(title);
			_builder.setContentText(content);
			_builder.setDefaults(Notification.DEFAULT_SOUND);
			_builder.setContentIntent(_pendingIntent);
			_notification = _builder.getNotification();

		} catch (Throwable e) {
			// Falls back to the older Notification fields when the builder path throws.
			_notification = new Notification();
			_notification.icon = android.R.drawable.sym_def_app_icon;
			_notification.flags |= Notification.FLAG_AUTO_CANCEL;
			_notification.defaults = Notification.DEFAULT_SOUND;
			_notification.setLatestEventInfo(context, title, content, _pendingIntent);
		}

		// Every notice uses id 0, so a new notification replaces the one still shown.
		_notificationManager.notify(0, _notification);
	}

	// Serves from the cache, or else rebuilds from the id's preferences file. Returns null and
	// caches nothing when no activity name is stored or the class can't be loaded.
	private static NData getNData(Context context, String noticeId) {
		NData _nData = idMapNData.get(noticeId);
		if (_nData == null) {
			SharedPreferences _sharedPreferences = context.getSharedPreferences("KernelReceiver@" + noticeId, Context.MODE_PRIVATE);
			if (_sharedPreferences != null) {
				String _activityName = _sharedPreferences.getString("a", null);
				if (_activityName != null && _activityName.length() > 0) {
					try {
						Class<?> _activityClass = Class.forName(_activityName);
						_nData = new NData();
						_nData.activityClass = _activityClass;
						_nData.start = _sharedPreferences.getInt("s", 0);
						_nData.interval = _sharedPreferences.getInt("i", 0);
						_nData.title = _sharedPreferences.getString("t", "");
						_nData.content = _sharedPreferences.getString("c", "");
						idMapNData.put(noticeId, _nData);

					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		}

		return _nData;
	}

	private static String[] getNIds(Context context) {
		String[] nIds = null;
		SharedPreferences _sharedPreferences = context.getSharedPreferences("KernelReceiver@@", Context.MODE_PRIVATE);
		String _nIds = _sharedPreferences == null ? null : _sharedPreferences.getString("ids", null);
		if (_nIds != null) {
			// An id that contains a comma comes back as two ids.
			nIds = _nIds.split(",");
		}

		return nIds;
	}

	private static PendingIntent getReceiverPendingIntent(Context context, String noticeId) {
		Intent _intent = new Intent(context, KernelReceiver.class);
		// Intent matching ignores extras, so without the id in the action every notice would map
		// to one PendingIntent, and arming one notice would replace another.
		_intent.setAction(context.getPackageName() + "@KernelReceiver@" + noticeId);
		_intent.putExtra("id", noticeId);
		return PendingIntent.getBroadcast(context.getApplicationContext(), 0, _intent, 0);
	}

	// Called at startup to arm every saved notice again; because the stored class is passed,
	// setNotification does not rewrite the saved data.
	public static void init(Context context) {
		try {
			String[] nIds = getNIds(context);
			if (nIds == null) {
				return;
			}

			for (String noticeId : nIds) {
				NData _nData = getNData(context, noticeId);
				if (_nData != null) {
					setNotification(context, noticeId, _nData.start, _nData.interval, _nData.title, _nData.content, _nData.activityClass);
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// Puts every saved id into the map, so that a fresh process keeps them when the list is
	// rebuilt.
	private static void loadNData(Context context) {
		String[] nIds = getNIds(context);
		if (nIds != null) {
			for (String noticeId : nIds) {
				getNData(context, noticeId);
			}
		}
	}

	// Rebuilds the id list from the map alone. Callers load the saved ids first with loadNData.
	private static void saveNIds(Context context) {
		SharedPreferences _sharedPreferences = context.getSharedPreferences("KernelReceiver@@", Context.MODE_PRIVATE);
		SharedPreferences.Editor _editor = _sharedPreferences.edit();
		StringBuilder _nIds = new StringBuilder();
		for (String noticeId : idMapNData.keySet()) {
			if (_nIds.length() > 0) {
				_nIds.append(',');
			}

			_nIds.append(noticeId);
		}

		_editor.putString("ids", _nIds.toString());
		_editor.commit();
	}

	private static void setNData(Context context, String noticeId, int time, int interval, String title, String content, Class<?> activityClass) {
		loadNData(context);
		NData _nData = new NData();
		_nData.start = time;
		_nData.interval = interval;
		_nData.title = title;
		_nData.content = content;
		_nData.activityClass = activityClass;
		idMapNData.put(noticeId, _nData);

		SharedPreferences _sharedPreferences = context.getSharedPreferences("KernelReceiver@" + noticeId, Context.MODE_PRIVATE);
		SharedPreferences.Editor _editor = _sharedPreferences.edit();
		_editor.putString("t", title);
		_editor.putString("c", content);
		_editor.putString("a", activityClass.getName());
		_editor.putInt("s", time);
		_editor.putInt("i", interval);
		_editor.commit();
		saveNIds(context);
	}

	// time is an epoch second and interval is in seconds, with 0 or less meaning a single alarm.
	// Only a null activityClass causes the notice to be saved, with the context's class as the one
	// to open.
	public static void setNotification(Context context, String noticeId, int time, int interval, String title, String content, Class<?> activityClass) {
		if (activityClass == null) { // 本地唤醒
			setNData(context, noticeId, time, interval, title, content, context.getClass());
		}

		AlarmManager _alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent _pendingIntent = getReceiverPendingIntent(context, noticeId);
		// Drops any alarm already armed for this id so the new one replaces it.
		_alarmManager.cancel(_pendingIntent);
		if (interval > 0) {
			int _time = (int) (System.currentTimeMillis() / 1000);
			// A repeating start in the past moves to the next slot after now: start 1000, interval
			// 300 and now 1700 give (700/300+1)*300 = 900, so 1900; a now exactly on a slot, such
			// as 1600, also gives 1900.
			if (_time > time) {
				time += ((_time - time) / interval + 1) * interval;
			}

			// Seconds become milliseconds in long arithmetic, so the product does not overflow
			// int.
			_alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time * 1000L, interval * 1000L, _pendingIntent);

		} else {
			_alarmManager.set(AlarmManager.RTC_WAKEUP, time * 1000L, _pendingIntent);
		}

		System.out.println("KernelReceiver.setNotification at " + noticeId + " : " + time + ", " + interval);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("KernelReceiver.onReceive : " + intent);

		String noticeId = intent.getStringExtra("id");
		if (noticeId != null) {
			NData _nData = getNData(context, noticeId);
			if (_nData != null) {
				// One-shot notices leave the saved list once fired; repeating ones stay so init
				// can re-arm them.
				if (_nData.interval <= 0) {
					loadNData(context);
					idMapNData.remove(noticeId);
					saveNIds(context);
				}

				createNotification(context, _nData.title, _nData.content, _nData.activityClass);
			}
		}
	}

}
