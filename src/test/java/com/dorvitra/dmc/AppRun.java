package com.dorvitra.dmc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorvitra.dmc.gui.MainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** Test helper: starts the app as the launcher does and waits on its worker threads. */
public final class AppRun {

	private AppRun() {
	}

	/** MainActivity from the manifest's launcher intent, created, started and resumed, as in a new process. */
	public static ActivityController<MainActivity> launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (!MainActivity.class.getName().equals(launch.getComponent().getClassName())) {
			throw new AssertionError("the launcher starts " + launch.getComponent());
		}
		// a launch is a new process: no renderer chosen yet
		MainActivity.mName = "";
		MainActivity.mIp = "";
		MainActivity.mstatus = 0;
		MainActivity.auto_set = true;
		return Robolectric.buildActivity(MainActivity.class, launch).setup();
	}

	/**
	 * Runs the main looper until condition holds, its clock following the time waited so that
	 * delayed messages come due; false when it still fails after millis.
	 */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			settle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(50);
				ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/**
	 * Runs the main looper's due messages one by one with the test clock moving on 10 ms each, so
	 * that a handler reposting itself until its Scroller ends (the menu's slide) finishes.
	 */
	public static void settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			looper.runOneTask();
		}
	}

	/** Runs action and tells whether it called System.exit, which is refused instead of ending the JVM. */
	@SuppressWarnings("removal")
	public static boolean exits(Runnable action) {
		SecurityManager before = System.getSecurityManager();
		final boolean[] exited = { false };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				exited[0] = true;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
		} catch (SecurityException e) {
			if (!exited[0]) {
				throw e;
			}
		} finally {
			System.setSecurityManager(before);
		}
		return exited[0];
	}
}
