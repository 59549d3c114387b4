// Stand-in for the sign-in and payment SDK's platform: it keeps the listener that the SDK reports to.
package com.sy.framework.platform;

import com.sy.framework.SYSDKListener;

import java.util.HashMap;

public class SYSDKPlatform {
	private static final SYSDKPlatform instance = new SYSDKPlatform();

	public SYSDKListener listener;

	public static SYSDKPlatform getInstance() {
		return instance;
	}

	public void setListener(SYSDKListener listener) {
		this.listener = listener;
	}

	// The exit prompt is left to the game (type 10).
	public void doExit() {
		listener.onCallBack(10, new HashMap<String, String>());
	}
}
