package com.solmenia;

import com.solmenia.adapter.KernelApplication;
import com.solmenia.sdk.SdkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the game's part: launches SdkActivity, then calls the bridge as the game's scripts would.
 * The UnityPlayer stand-in prints each message that the game receives.
 * Start it with: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() {
		Robolectric.buildActivity(SdkActivity.class).setup();
		KernelApplication.init();
		KernelApplication.setNotice("daily", (int) (System.currentTimeMillis() / 1000) + 3600, 86400, "Solmenia", "Your rewards are ready");
		System.out.println("asset hello.txt: " + new String(KernelApplication.openReadBytes("hello.txt")));
		KernelApplication.submitPlayInfo(1, 42L, "Hero", 10, 7L, "Zone 7", 500L, 2, "Guild", 0L);
		System.out.println("player: " + KernelApplication.getPlayerInfo().roleName + " on server " + KernelApplication.getPlayerInfo().serverId);
	}
}
