/*
 * Hosts the Unity player and wires the SDK from com.sy.framework into it. onCreate registers the
 * SDK listener, which turns callback types into UnitySendMessage calls to the AB_SDK object or
 * into message dialogs. It then initialises the SDK with game names taken from the _ab_params
 * meta-data. The lifecycle overrides call the Unity superclass first and then forward the same
 * event to SPluginWrapper, while the back key is handed to the SDK's exit flow.
 */
package com.solmenia.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.solmenia.adapter.KernelApplication;
import com.sy.framework.SPluginWrapper;
import com.sy.framework.SYSDK;
import com.sy.framework.SYSDKListener;
import com.sy.framework.platform.SYSDKPlatform;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.net.CookieHandler;
import java.util.HashMap;
import java.util.Map;

public class SdkActivity extends UnityPlayerNativeActivity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SPluginWrapper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SPluginWrapper.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SPluginWrapper.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before SYSDK.init below, so the init result callbacks (types 1 and 2) reach Unity.
		SYSDKPlatform.getInstance().setListener(new SYSDKListener() {

			/**
			 * SDK操作回调
			 * 
			 * @param type
			 *            回调的类型
			 * @param result
			 *            回调的返回结果
			 */
			@Override
			public void onCallBack(int type, final Map<String, String> result) {
				String _msg = null;
				switch (type) {
				case 1:
					_msg = "初始化成功回调";

					// Unity gets 1 for success here and 0 for failure in case 2.
					UnityPlayer.UnitySendMessage("AB_SDK", "Inited", "1");
					break;
				case 2:
					_msg = "初始化失败回调";

					UnityPlayer.UnitySendMessage("AB_SDK", "Inited", "0");
					break;
				case 3:
					_msg = "登录成功回调";
					// Sent as SySdk,<userId>,<token>; a missing key appears as the text null.
					String session = "SySdk," + result.get("userId") + "," + result.get("token");
					UnityPlayer.UnitySendMessage("AB_SDK", "LoginAuthInfo", session);
					break;
				case 4:
					SDKAdapter.showMSGDialog("登录失败");
					break;
				case 5:
					_msg = "账号注销成功回调";

					// Account logout is reported to Unity as an account change.
					UnityPlayer.UnitySendMessage("AB_SDK", "ChangeAccount", "1");

					break;
				case 6:
					_msg = "帐号切换失败回调";
					break;
				case 7:
					_msg = "支付成功回调";

					SDKAdapter.showMSGDialog("支付成功回调");
					break;
				case 8:
					_msg = "支付失败回调";

					SDKAdapter.showMSGDialog("支付失败回调");
					break;
				case 9:
					_msg = "第三方平台退出，请直接退出游戏";

					// Ends the activity and then the whole process.
					UnityPlayer.currentActivity.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
					break;
				case 10:
					_msg = "游戏自己退出，请调起自己的退出框";

					// Unity handles this exit itself.
					UnityPlayer.UnitySendMessage("AB_SDK", "ExitGame", "1");
					break;
				case 11:
				case 12:
					break;
				case 13:
					_msg = "防成谜查询成功回调";

					SDKAdapter.showMSGDialog("防成谜查询成功回调");
					break;
				case 14:
					_msg = "防成谜查询失败回调";
					break;
				default:
					break;
				}
				// _msg stays null for types 4, 11, 12 and unknown types. result may be null.
				Log.d("SySDK", "msg:" + _msg + "\t result:" + (result != null ? result.toString() : null));
			}
		});

		try {
			// preload Unity's web request class
			Class.forName("com.unity3d.player.UnityWebRequest");

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Removes any process-wide cookie handler before the SDK starts, so HttpURLConnection
		// stores and sends no cookies through one.
		CookieHandler.setDefault(null);
		Map<String, String> map = new HashMap<String, String>();
		String[] _abParams = KernelApplication.get_ABParams();
		int _length = _abParams == null ? 0 : _abParams.length;
		// Meta-data entries fill name, shortName and direction in that order, each falling back to
		// its default when missing: _ab_params "a,b" gives name a, shortName b and direction 1.
		map.put("name", _length > 0 ? _abParams[0] : "sgyjz");
		map.put("shortName", _length > 1 ? _abParams[1] : "sgyjz");
		map.put("direction", _length > 2 ? _abParams[2] : "1");
		SYSDK.getInstance().setDebug(false);
		SYSDK.getInstance().init(UnityPlayer.currentActivity, map);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SPluginWrapper.onDestroy();
	}

	// 按键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and goes to the SDK's exit flow instead of the default
		// handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			SYSDKPlatform.getInstance().doExit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SPluginWrapper.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SPluginWrapper.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SPluginWrapper.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SPluginWrapper.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SPluginWrapper.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SPluginWrapper.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SPluginWrapper.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		SPluginWrapper.onWindowFocusChanged(hasFocus);
	}

}
