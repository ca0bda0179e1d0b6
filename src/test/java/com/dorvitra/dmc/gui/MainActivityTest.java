package com.dorvitra.dmc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dorvitra.dmc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherStartsMainOnHomeTab() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		MainActivity main = controller.get();
		assertEquals(7, main.getTabHost().getTabWidget().getTabCount());
		assertTrue(main.getCurrentActivity() instanceof HomeActivity);
		assertEquals(main.getString(R.string.app_name),
				((TextView) main.findViewById(R.id.top_title)).getText().toString());
		controller.pause().stop().destroy();
	}
}
