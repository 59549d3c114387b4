/*
 * Bridges Unity game code to Android. The static methods use UnityPlayer.currentActivity as their
 * context and report back to the AB_SDK object through UnitySendMessage. init sends package and
 * version data to Unity, then re-arms saved local notifications, loads the SDK adapter class and
 * runs the pending initRunnable. setNotice and cancelNotice hand scheduling over to
 * KernelReceiver. submitPlayInfo keeps the latest role data in one shared PlayerInfo, which
 * getPlayerInfo returns.
 */
package com.solmenia.adapter;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;

public class KernelApplication {
	/**
	 * Null until the first submitPlayInfo; after that, each call overwrites the same object.
	 */
	private static PlayerInfo playerInfo;

	/**
	 * Runs at most once per assignment: init clears it before running it, so a reentrant init, or
	 * a runnable that assigns a new one, does not repeat the old runnable.
	 */
	public static Runnable initRunnable;

	public static void cancelNotice(String noticeId) {
		KernelReceiver.cancelNotification(UnityPlayer.currentActivity, noticeId);
	}

	public static PlayerInfo getPlayerInfo() {
		return playerInfo;
	}

	/**
	 * Splits the manifest meta-data value _ab_params on commas, e.g. "x,y,z" gives three items.
	 * Returns null when the key is absent or on any error, such as missing meta-data.
	 */
	public static String[] get_ABParams() {
		String[] _abParams = null;
		String _packageName = UnityPlayer.currentActivity.getPackageName();
		try {
			String _params = UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(_packageName, PackageManager.GET_META_DATA).metaData.getString("_ab_params");
			if (_params != null) {
				_abParams = _params.split(",");
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

		return _abParams;
	}

	public static void init() {
		String _packageName = UnityPlayer.currentActivity.getPackageName();
		UnityPlayer.UnitySendMessage("AB_SDK", "Config", "PackageName:" + _packageName);
		try {
			PackageInfo _packageInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(_packageName, 0);
			String _versionName = _packageInfo.versionName;
			int _versionCode = _packageInfo.versionCode;
			UnityPlayer.UnitySendMessage("AB_SDK", "Config", "VersionName:" + _versionName);
			// Joins name and code, e.g. versionName 1.2 and versionCode 5 send VersionCode:1.2.5.
			UnityPlayer.UnitySendMessage("AB_SDK", "Config", "VersionCode:" + _versionName + "." + _versionCode);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		KernelReceiver.init(UnityPlayer.currentActivity);
		try {
			// Loading the class runs its static initializer; a missing class is ignored.
			Class.forName("com.solmenia.sdk.SDKAdapter");

		} catch (Throwable e) {
		}

		if (initRunnable != null) {
			Runnable _initRunnable = initRunnable;
			initRunnable = null;
			_initRunnable.run();
		}
	}

	/**
	 * Returns null when the asset can't be opened or read.
	 */
	public static byte[] openReadBytes(String uri) {
		byte[] _bytes = null;
		AssetManager _assetManager = UnityPlayer.currentActivity.getAssets();

		try {
			InputStream _is = _assetManager.open(uri);
			_bytes = new byte[_is.available()];
			_is.read(_bytes);
			_is.close();

		} catch (IOException e) {
			_bytes = null;
		}

		return _bytes;
	}

	public static void openUri(String uri) {
		Intent _intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		UnityPlayer.currentActivity.startActivity(_intent);
	}

	public static void setNotice(String noticeId, int time, int interval, String title, String content) {
		KernelReceiver.setNotification(UnityPlayer.currentActivity, noticeId, time, interval, title, content, null);
	}

	public static void submitPlayInfo(int dataType, long roleId, String roleName, int roleLevel, long zoneId, String zoneName, long moneyNum, int vip, String partyName, long roleCTime) {
		if (playerInfo == null) {
			playerInfo = new PlayerInfo();
		}

		playerInfo.dataType = dataType;
		playerInfo.roleId = roleId;
		playerInfo.roleName = roleName;
		playerInfo.roleLevel = roleLevel;
		playerInfo.serverId = zoneId;
		playerInfo.serverName = zoneName;
		playerInfo.moneyNum = moneyNum;
		playerInfo.vip = vip;
		playerInfo.partyName = partyName;
		playerInfo.roleCTime = roleCTime;
	}

	public static class PlayerInfo {

		public int dataType;

		public long roleId;

		public String roleName;

		public int roleLevel;

		public long serverId;

		public String serverName;

		public long moneyNum;

		public int vip;

		public String partyName;

		public long roleCTime;
	}
}
