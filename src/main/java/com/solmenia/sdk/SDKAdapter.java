package com.solmenia.sdk;

import android.app.Activity;
import android.app.AlertDialog;

import com.unity3d.player.UnityPlayer;

public class SDKAdapter {

	// The SDK may call back from another thread, so the dialog is shown on the UI thread.
	public static void showMSGDialog(final String msg) {
		final Activity _activity = UnityPlayer.currentActivity;
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new AlertDialog.Builder(_activity).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}
}
