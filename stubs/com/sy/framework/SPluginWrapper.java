// Stand-in for the SDK's lifecycle forwarder: each call records its name.
package com.sy.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method ignores its arguments and only appends its name to the shared calls list, which
 * keeps call order and is never cleared.
 */
public class SPluginWrapper {
	public static final List<String> calls = new ArrayList<String>();

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		calls.add("onActivityResult");
	}

	public static void onBackPressed() {
		calls.add("onBackPressed");
	}

	public static void onConfigurationChanged(Configuration newConfig) {
		calls.add("onConfigurationChanged");
	}

	public static void onDestroy() {
		calls.add("onDestroy");
	}

	public static void onNewIntent(Intent intent) {
		calls.add("onNewIntent");
	}

	public static void onPause() {
		calls.add("onPause");
	}

	public static void onRestart() {
		calls.add("onRestart");
	}

	public static void onResume() {
		calls.add("onResume");
	}

	public static void onSaveInstanceState(Bundle outState) {
		calls.add("onSaveInstanceState");
	}

	public static void onStart() {
		calls.add("onStart");
	}

	public static void onStop() {
		calls.add("onStop");
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
		calls.add("onWindowFocusChanged");
	}
}
