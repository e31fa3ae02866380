/*
 * Runs the game activity once under Robolectric: it clears shared singletons, echoes Android logs
 * to the console, sets the activity up, triggers the device info request and a GodSDK login, then
 * prints every message queued for Unity.
 */
package com.lanveria.billiards;

import com.lanveria.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Start of the game host: launches LanveriaPool on Robolectric (the Android host here), asks it
 * for the device info as Unity does, and prints what reaches Unity.
 * Run with: mvn -B test -Dtest=LanveriaPoolStart
 */
@RunWith(RobolectricTestRunner.class)
public class LanveriaPoolStart {
	@Test
	public void start() throws Exception {
		TestSupport.forgetSingletons();
		ShadowLog.stream = System.out;
		LanveriaPool game = Robolectric.setupActivity(LanveriaPool.class);
		game.getDeviceInfo();
		game.getGodSDKHelper().login();
		for (String message : TestSupport.unityMessages()) {
			System.out.println("to Unity> " + message);
		}
		// Detaching the stream stops later tests in the same JVM from echoing logs.
		ShadowLog.stream = null;
	}
}
