// Stand-in for the sign-in and payment SDK's entry point: init reports success (type 1) when name,
// shortName and direction are all non-empty, else failure (type 2).
package com.sy.framework;

import android.app.Activity;

import com.sy.framework.platform.SYSDKPlatform;

import java.util.HashMap;
import java.util.Map;

public class SYSDK {
	private static final SYSDK instance = new SYSDK();

	public static SYSDK getInstance() {
		return instance;
	}

	// The stand-in writes no debug log either way.
	public void setDebug(boolean debug) {
	}

	public void init(Activity activity, Map<String, String> params) {
		boolean _ok = true;
		for (String _key : new String[] { "name", "shortName", "direction" }) {
			String _value = params.get(_key);
			_ok &= _value != null && _value.length() > 0;
		}

		SYSDKPlatform.getInstance().listener.onCallBack(_ok ? 1 : 2, new HashMap<String, String>());
	}
}
