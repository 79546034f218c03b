/*
 * Follows a first run from the splash screen to the setup0: settings screen. There, picking
 * English in the selector and choosing Main menu opens the root list. Reloading the index then
 * shows the choice stored as the Hong Kong country URL and name.
 */
package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import xs2.CanvasWrapper;
import xs2.MenuManager;
import xs2.custom.CustomPreferences;
import xs2.custom.Splash;
import xs2.widgets.Rows;

public class LaunchTest extends AppTest {
	@Test
	public void firstRunGoesFromSplashToSettingsAndTheChoiceLeadsHomeAndIsStored() throws Exception {
		AppDriver app = AppDriver.start();
		app.untilScreen("splash:");
		assertTrue(CanvasWrapper.getCurrentScreen() instanceof Splash);
		app.untilScreen("setup0:");

		// open the selector, go down to English, select it; then the options menu's Main menu
		app.tap(160, 118);
		// One step down from the selector's first entry picks English; SettingsTest takes two
		// steps to reach tc.
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// The Main menu item is handed straight to the activity, which leaves setup for the root
		// URL.
		app.activity().onOptionsItemSelected(new RoboMenuItem(MenuManager.MENU_ITEM_MAIN_MENU_ID));
		app.untilScreen("/");
		assertEquals(Arrays.asList("In-flight guide", "Hong Kong lounges", "Yum Sing offers", "Airline website",
				"Destinations"), Rows.labels());

		AppDriver.reloadIndex();
		assertEquals("/en/hk/", CustomPreferences.instance.currentCountryURL);
		assertEquals("Hong Kong", CustomPreferences.instance.country);
	}
}
