// Stand-in for the Unity engine's UnityPlayer, which this project can't have: it keeps the current
// activity and plays the game's side of UnitySendMessage.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;

	// What the game received, one "<gameObject> <method> <message>" line each.
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String _line = gameObject + " " + method + " " + message;
		System.out.println("UnitySendMessage: " + _line);
		messages.add(_line);
	}
}
