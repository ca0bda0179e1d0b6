/*
 * Tests MessageService, which the Home tab starts, against a WebRun answer for AD. The first test
 * launches MainActivity only to catch the service intent, then runs the service alone and waits
 * for its notification. The second calls getServerMessage directly to see when an answer counts as
 * a new message.
 */
package com.dorvitra.dmc.gui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dorvitra.dmc.AppRun;
import com.dorvitra.dmc.WebRun;
import com.dorvitra.dmc.gui.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The message service the Home tab starts. */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

	/**
	 * The answer is a message, a bar and a number, as in VNew films tonight|101.
	 */
	private static final String AD = "www.vendor.example/resources/app/ad.txt";

	@Rule
	public WebRun web = new WebRun();

	@Test
	public void homeStartsServiceThatNotifiesNewMessageAfter30s() throws Exception {
		web.put(AD, "VNew films tonight|101");
		ActivityController<MainActivity> controller = AppRun.launch();
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		// Resolving through the package manager checks that the manifest declares the service the
		// intent names.
		assertEquals(MessageService.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
		controller.pause().stop().destroy();

		Robolectric.buildService(MessageService.class, started).create();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits up to 40 s for the single notification. Its text is the part before the bar, and
		// the number after the bar ends up stored as ad_int.
		assertTrue(AppRun.waitFor(() -> shadowOf(notifications).size() == 1, 40000));
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("VNew films tonight", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(101, PreferenceManager.getDefaultSharedPreferences(app).getInt("ad_int", 0));
	}

	@Test
	public void onlyANumberAboveTheStoredOneIsShown() throws Exception {
		MessageService service = Robolectric.buildService(MessageService.class).get();
		// With nothing put for AD, there is no message.
		assertNull(service.getServerMessage());
		web.put(AD, "VFirst|100");
		// An answer numbered 100 does not count as new here.
		assertNull(service.getServerMessage());
		web.put(AD, "VSecond|102");
		// 102 is returned once; asked again with the same answer, the stored number is no longer
		// below it.
		assertEquals("VSecond", service.getServerMessage());
		assertNull(service.getServerMessage());
		// A higher number without a leading V still gives null.
		web.put(AD, "Third|103");
		assertNull(service.getServerMessage());
	}
}
