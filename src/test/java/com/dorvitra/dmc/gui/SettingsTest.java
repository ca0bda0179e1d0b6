/*
 * Opens the settings screen from the main menu's config item and checks its two switches against
 * MainActivity's static fields. Defaults are mpov_dmr on and auto_next off; clicking list rows 0
 * and 1 flips both, and the static fields must change at once. The statics are then reset by hand
 * and the app relaunched, so the flipped values can only come back from what the switches stored.
 */
package com.dorvitra.dmc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.SwitchPreference;
import android.widget.ListView;

import com.dorvitra.dmc.AppRun;
import com.dorvitra.dmc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

/** The settings' switches, from the menu's config item. */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void switchesChangeAtOnceAndStayForTheNextStart() {
		ActivityController<MainActivity> controller = AppRun.launch();
		MainActivity main = controller.get();
		main.findViewById(R.id.main_menu_config).performClick();
		// Same lookup as shadowOf, reading the intent the config click started.
		Intent intent = Shadow.<ShadowActivity>extract(main).getNextStartedActivity();
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		SettingsActivity screen = settings.get();
		SwitchPreference mpov = (SwitchPreference) screen.findPreference("mpov_dmr");
		SwitchPreference next = (SwitchPreference) screen.findPreference("auto_next");
		// Each check covers both the switch's state and the static field it drives.
		assertTrue(mpov.isChecked() && MainActivity.set_mpov_dmr);
		assertFalse(next.isChecked() || MainActivity.auto_next);

		ListView list = screen.getListView();
		// Rows follow the preference order: row 0 is mpov_dmr, row 1 is auto_next.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		assertFalse(MainActivity.set_mpov_dmr);
		assertTrue(MainActivity.auto_next);
		settings.pause().stop().destroy();
		controller.pause().stop().destroy();

		// Overwritten so the relaunch must restore the saved values, not keep the ones left in
		// memory.
		MainActivity.set_mpov_dmr = true;
		MainActivity.auto_next = false;
		controller = AppRun.launch();
		assertFalse(MainActivity.set_mpov_dmr);
		assertTrue(MainActivity.auto_next);
		controller.pause().stop().destroy();
	}
}
