/*
 * Checks the settings screen with the test server up. Picking the second entry below the first in
 * the selector switches the language to tc and the country URL to its /tc/ form. The Check now
 * button opens updater:.
 */
package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;

import xs2.URLManager;
import xs2.custom.CustomPreferences;
import xs2.utils.L10n;
import xs2.widgets.ButtonWidget;
import xs2.widgets.Rows;

public class SettingsTest extends AppTest {
	@Test
	public void choosingChineseSwitchesTheLanguageAndCheckNowOpensTheUpdater() throws Exception {
		AppDriver.server();
		AppDriver app = AppDriver.start();
		app.untilScreen("setup0:");

		app.tap(160, 118);
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		// Two steps down reach tc; one step gives English, as in LaunchTest.
		app.key(KeyEvent.KEYCODE_DPAD_DOWN);
		app.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("/tc/hk/", CustomPreferences.instance.currentCountryURL);
		assertEquals("tc", L10n.getCurrentLanguage());
		assertEquals("國家及語言", L10n.__(24));

		// The ButtonWidget found on the screen is the Check now button, tapped at its centre.
		int[] checkNow = Rows.center(Rows.find(ButtonWidget.class));
		app.tap(checkNow[0], checkNow[1]);
		app.untilScreen("updater:");
		assertEquals("updater:", URLManager.getCurrentURL());
	}
}
