/*
 * Launches the app before each test and drives the sliding menu, its items, Home's buttons and the
 * quit prompts of the main screen. Every click and swipe is followed by AppRun.settle, so the
 * menu's slide animation finishes before scroll offsets are read. Started activities are read from
 * the main activity's shadow and are never created, except the help dialog.
 */
package com.dorvitra.dmc.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvitra.dmc.AppRun;
import com.dorvitra.dmc.R;
import com.dorvitra.dmc.gui.dialog.HelpDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen, its menu and Home's buttons, from the launcher start. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/**
	 * Created anew before each test and destroyed after it.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void launch() {
		controller = AppRun.launch();
		main = controller.get();
	}

	@After
	public void destroy() {
		controller.pause().stop().destroy();
	}

	@Test
	public void menuButtonAndSwipeSlideTheMenuOutAndBack() {
		View layout2 = main.findViewById(R.id.layout2);
		// The open menu shifts layout2 left by half the display width; for example, a
		// 480-pixel-wide display gives -240.
		int out = -(int) (main.getWindowManager().getDefaultDisplay().getWidth() * 0.5f);
		// The menu button toggles between open and closed.
		click(R.id.btn_menu);
		assertEquals(out, layout2.getScrollX());
		click(R.id.btn_menu);
		assertEquals(0, layout2.getScrollX());

		// A swipe rightward from x 10 to 200 opens the menu, and the reverse swipe closes it.
		swipe(10, 200);
		assertEquals(out, layout2.getScrollX());
		swipe(200, 10);
		assertEquals(0, layout2.getScrollX());
		// after out and back the menu is closed: back does not slide, a menu item first opens it
		assertFalse(main.go_pre());
		// With the menu closed, this click only opens the menu, so the tab stays 0.
		click(R.id.main_menu_share);
		assertEquals(out, layout2.getScrollX());
		assertEquals(0, main.getTabHost().getCurrentTab());
	}

	@Test
	public void menuItemsSwitchTabsAndOpenScreens() {
		// The share item is tab 3, and the setting item is tab 6 while the M-POV setting is on.
		assertEquals(3, menuItem(R.id.main_menu_share));
		assertEquals(main.getString(R.string.home_share), title());
		assertEquals(6, menuItem(R.id.main_menu_setting));
		assertEquals(main.getString(R.string.connectseting), title());
		MainActivity.set_mpov_dmr = false;
		// With the M-POV setting off, the setting item leads to tab 1 instead.
		assertEquals(1, menuItem(R.id.main_menu_setting));
		assertEquals(main.getString(R.string.home_set), title());
		assertEquals(0, menuItem(R.id.main_menu_home));
		assertEquals(main.getString(R.string.app_name), title());

		// Control, config and help start activities rather than switching tabs.
		menuItem(R.id.main_menu_control);
		assertEquals(ControlActivity.class.getName(), started().getComponent().getClassName());
		menuItem(R.id.main_menu_config);
		assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
		menuItem(R.id.main_menu_help);
		Intent web = started();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// In the default locale, help opens the web address in a browser.
		assertEquals("http://www.vendor.example", web.getDataString());
		// After an item that starts an activity, the menu has slid back.
		assertEquals(0, main.findViewById(R.id.layout2).getScrollX());
	}

	@Test
	@Config(qualifiers = "zh")
	public void helpInChineseShowsTheHowToAndCloses() {
		menuItem(R.id.main_menu_help);
		Intent intent = started();
		assertEquals(HelpDialog.class.getName(), intent.getComponent().getClassName());
		ActivityController<HelpDialog> help = Robolectric.buildActivity(HelpDialog.class, intent).setup();
		// the four steps, a line each
		assertEquals(4, ((TextView) help.get().findViewById(R.id.desc)).getText().toString().split("\n").length);
		help.get().findViewById(R.id.btn_close).performClick();
		// The close button finishes the dialog.
		assertTrue(help.get().isFinishing());
		help.destroy();
	}

	@Test
	public void quitAndHomeBackAskFirst() {
		HomeActivity home = (HomeActivity) main.getCurrentActivity();
		// Back on Home asks first; the negative button moves the task to the back instead of
		// quitting.
		home.onBackPressed();
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(Shadow.<ShadowActivity>extract(main).isTaskMovedToBack());
		home.onBackPressed();
		// Confirming ends the process through System.exit and finishes Home.
		assertTrue(AppRun.exits(() -> dialogButton(DialogInterface.BUTTON_POSITIVE)));
		assertTrue(home.isFinishing());

		// The menu's quit item asks with quit_confirm and finishes only after the positive button.
		click(R.id.main_menu_quit);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.quit_confirm), shadowOf(confirm).getMessage().toString());
		assertFalse(main.isFinishing());
		assertTrue(AppRun.exits(() -> dialogButton(DialogInterface.BUTTON_POSITIVE)));
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeButtonsLeadToTheirTabsAndControl() {
		HomeActivity home = (HomeActivity) main.getCurrentActivity();
		home.findViewById(R.id.home_btn_config).performClick();
		assertTrue(main.getCurrentActivity() instanceof ApWifiActivity);
		// setTab(0) brings Home back before each button is tried.
		main.setTab(0);
		MainActivity.set_mpov_dmr = false;
		// With the M-POV setting off, the config button opens the renderer chooser.
		home.findViewById(R.id.home_btn_config).performClick();
		assertTrue(main.getCurrentActivity() instanceof DmrChooseActivity);
		main.setTab(0);
		home.findViewById(R.id.home_btn_share).performClick();
		assertTrue(main.getCurrentActivity() instanceof ShareActivity);
		home.findViewById(R.id.home_btn_control).performClick();
		assertEquals(ControlActivity.class.getName(), started().getComponent().getClassName());
	}

	/** Opens the menu, clicks the item and lets the menu slide back; the tab then shown. */
	private int menuItem(int id) {
		// The first click opens the menu, the second picks the item; settle lets the slide finish
		// each time.
		click(R.id.btn_menu);
		click(id);
		return main.getTabHost().getCurrentTab();
	}

	private String title() {
		return ((TextView) main.findViewById(R.id.top_title)).getText().toString();
	}

	private Intent started() {
		return Shadow.<ShadowActivity>extract(main).getNextStartedActivity();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		AppRun.settle();
	}

	/**
	 * Calls the touch listener directly with a down and an up 100 ms apart at y 100; the direction
	 * of fromX to toX decides open or close.
	 */
	private void swipe(float fromX, float toX) {
		View layout3 = main.findViewById(R.id.layout3);
		long now = SystemClock.uptimeMillis();
		View.OnTouchListener listener = shadowOf(layout3).getOnTouchListener();
		listener.onTouch(layout3, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		listener.onTouch(layout3, MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 100, 0));
		AppRun.settle();
	}

	private static void dialogButton(int which) {
		// Idling the main looper runs what the button posted, such as the exit or the move to the
		// back.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
