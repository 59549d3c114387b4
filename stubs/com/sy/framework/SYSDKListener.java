// Stand-in for the sign-in and payment SDK's listener type.
package com.sy.framework;

import java.util.Map;

public interface SYSDKListener {
	void onCallBack(int type, Map<String, String> result);
}
