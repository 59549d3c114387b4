/*
 * Checks how SdkActivity wires the game to the SDK stubs. At startup the activity initializes the
 * SDK with "_ab_params" from the manifest meta-data. SDK callback types become UnitySendMessage
 * lines or alert dialogs. The back key is routed to the SDK's exit, and every lifecycle callback
 * is forwarded to SPluginWrapper in order. UnityPlayer.messages and SPluginWrapper.calls are
 * static lists, so they are cleared before each test.
 */
package com.solmenia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.sy.framework.SPluginWrapper;
import com.sy.framework.SYSDKListener;
import com.sy.framework.platform.SYSDKPlatform;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SdkActivityTest {

	@Before
	public void reset() {
		UnityPlayer.messages.clear();
		SPluginWrapper.calls.clear();
	}

	/**
	 * Changes the meta-data that the next activity's onCreate reads; it must run before
	 * buildActivity.
	 */
	private static void setABParams(String params) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.solmenia").applicationInfo.metaData.putString("_ab_params", params);
	}

	@Test
	public void startUpInitsTheSdk() {
		Robolectric.buildActivity(SdkActivity.class).setup();
		assertEquals(Arrays.asList("AB_SDK Inited 1"), UnityPlayer.messages);
	}

	@Test
	public void missingParamsTakeDefaultsAndEmptyOnesFailInit() {
		setABParams("a,b");
		Robolectric.buildActivity(SdkActivity.class).setup();
		// "a,b" lacks a third field, which gets a default, so init still succeeds (1). "a,,1" has
		// an empty field, which fails the stub SDK's non-empty check and reports 0.
		setABParams("a,,1");
		Robolectric.buildActivity(SdkActivity.class).setup();
		assertEquals(Arrays.asList("AB_SDK Inited 1", "AB_SDK Inited 0"), UnityPlayer.messages);
	}

	@Test
	public void sdkCallbacksReachTheGame() {
		Robolectric.buildActivity(SdkActivity.class).setup();
		UnityPlayer.messages.clear();
		// The listener that the activity registered with the platform during setup.
		SYSDKListener _listener = SYSDKPlatform.getInstance().listener;
		Map<String, String> _login = new HashMap<String, String>();
		_login.put("userId", "u1");
		_login.put("token", "t1");
		_listener.onCallBack(3, _login);
		_listener.onCallBack(5, null);
		_listener.onCallBack(10, null);
		// Type 3 sends the login's userId and token after "SySdk"; type 5 reports an account
		// change and type 10 an exit.
		assertEquals(Arrays.asList("AB_SDK LoginAuthInfo SySdk,u1,t1", "AB_SDK ChangeAccount 1", "AB_SDK ExitGame 1"), UnityPlayer.messages);

		int[] _types = { 4, 7, 8, 13 };
		String[] _dialogs = { "登录失败", "支付成功回调", "支付失败回调", "防成谜查询成功回调" };
		for (int i = 0; i < _types.length; i++) {
			_listener.onCallBack(_types[i], null);
			// Runs the work posted to the main thread so the dialog exists before the latest one
			// is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(_dialogs[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
	}

	@Test
	public void backKeyGoesToTheSdkExit() {
		Activity _activity = Robolectric.buildActivity(SdkActivity.class).setup().get();
		UnityPlayer.messages.clear();
		// The key is consumed and handed to the SDK's exit, which the stub reports as type 10. The
		// activity itself does not finish.
		assertTrue(_activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(Arrays.asList("AB_SDK ExitGame 1"), UnityPlayer.messages);
		assertFalse(_activity.isFinishing());
	}

	@Test
	public void lifecycleReachesThePluginWrapper() {
		ActivityController<SdkActivity> _controller = Robolectric.buildActivity(SdkActivity.class).setup();
		Intent _request = new Intent("pick");
		_controller.get().startActivityForResult(_request, 1);
		shadowOf(_controller.get()).receiveResult(_request, Activity.RESULT_OK, new Intent());
		Configuration _config = new Configuration(_controller.get().getResources().getConfiguration());
		_config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		_controller.newIntent(new Intent()).configurationChange(_config).saveInstanceState(new Bundle()).windowFocusChanged(true);
		_controller.pause().stop().restart().destroy();
		// onCreate is not forwarded and onBackPressed is never reached. restart() produces
		// onRestart and then a second onStart, before onDestroy.
		assertEquals(Arrays.asList("onStart", "onResume", "onActivityResult", "onNewIntent", "onConfigurationChanged", "onSaveInstanceState", "onWindowFocusChanged", "onPause", "onStop", "onRestart", "onStart", "onDestroy"), SPluginWrapper.calls);
	}
}
