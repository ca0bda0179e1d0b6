/*
 * Launches the app from the launcher intent and checks the main screen: seven tabs, Home shown,
 * the app name as title. It also checks that a stop and restart keeps the same UpnpProcessor
 * instance.
 */
package com.dorvitra.dmc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dorvitra.dmc.AppRun;
import com.dorvitra.dmc.R;
import com.dorvitra.dmc.processor.interfaces.UpnpProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherStartsMainOnHomeTab() {
		ActivityController<MainActivity> controller = AppRun.launch();
		MainActivity main = controller.get();
		// Seven tabs are expected.
		assertEquals(7, main.getTabHost().getTabWidget().getTabCount());
		assertTrue(main.getCurrentActivity() instanceof HomeActivity);
		assertEquals(main.getString(R.string.app_name),
				((TextView) main.findViewById(R.id.top_title)).getText().toString());
		UpnpProcessor upnp = MainActivity.UPNP_PROCESSOR;
		// Pausing, stopping, starting and resuming must not replace the static processor.
		controller.pause().stop().start().resume();
		assertSame(upnp, MainActivity.UPNP_PROCESSOR);
		controller.pause().stop().destroy();
	}
}
