package com.velrelor.stub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.velrelor.service.PlayerService;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's part that Robolectric leaves out, for the start and the tests: it runs the main
 * looper and, as Android would, creates PlayerService when the app first starts it and hands it
 * every started intent.
 */
public class Host {
	private static Application sApp;
	private static PlayerService sService;
	private static int sStartId;

	/** Runs the main looper for 20 ms of its clock, then the services the app started. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Application app = RuntimeEnvironment.getApplication();
		if (app != sApp) {
			sApp = app;
			sService = null;
		}
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent() != null && PlayerService.class.getName().equals(intent.getComponent().getClassName())) {
				if (sService == null) {
					sService = Robolectric.buildService(PlayerService.class).create().get();
				}
				sService.onStart(intent, ++sStartId);
			}
		}
	}

	/** Idles until done (answers come from other threads); fails when about 6 s passed without it. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			idle();
			Thread.sleep(20);
		}
		assertTrue("not done in 6 s", done.call());
	}
}
