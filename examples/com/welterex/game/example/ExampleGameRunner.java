/*
 * Starts the example game under Robolectric against the SDK server stand-in and prints what the
 * game's callbacks receive and the SDK screen that opens. Run: see README ("Example game").
 */
package com.welterex.game.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServerStub;

@RunWith(RobolectricTestRunner.class)
public class ExampleGameRunner {
	static final SdkServerStub SERVER = SdkServerStub.start(0, 60, 0);

	static {
		// Read once when the SDK's WebCfg loads: test mode then talks to the stand-in.
		System.setProperty("hysdk.host", "http://127.0.0.1:" + SERVER.port());
	}

	@Test
	public void run() throws Exception {
		System.out.println("[runner] SDK server stand-in on port " + SERVER.port());
		Robolectric.buildActivity(ExampleGameActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + 30000;
		Intent screen;
		while ((screen = shadowOf(app).getNextStartedActivity()) == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no SDK screen opened");
			}
			shadowOf(Looper.getMainLooper()).idle(); // runs the SDK's UI-thread work
			Thread.sleep(10);
		}
		System.out.println("[runner] SDK screen opened: " + screen.getComponent().getClassName());
	}
}
