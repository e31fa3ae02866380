/*
 * Runs the older Login activity once under Robolectric: it clears singletons, echoes Android logs
 * to the console, sets the activity up, asks for the buy records of mid 1, and prints every Unity
 * message before detaching the log stream.
 */
package com.lanveria.billiards;

import com.lanveria.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Start of the older game host: launches Login on Robolectric (the Android host here), asks it
 * for the buy records as Unity does, and prints what reaches Unity.
 * Run with: mvn -B test -Dtest=LoginStart
 */
@RunWith(RobolectricTestRunner.class)
public class LoginStart {
	@Test
	public void start() throws Exception {
		TestSupport.forgetSingletons();
		ShadowLog.stream = System.out;
		Login game = Robolectric.setupActivity(Login.class);
		game.getBuyRecordInfo(1);
		for (String message : TestSupport.unityMessages()) {
			System.out.println("to Unity> " + message);
		}
		ShadowLog.stream = null;
	}
}
