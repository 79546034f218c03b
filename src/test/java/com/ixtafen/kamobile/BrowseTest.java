/*
 * Starts the app with the Hong Kong country already chosen, opens two list screens in turn and
 * goes back, checking drawn colours, row labels, the options menu and which row has focus after
 * back.
 */
package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.view.Menu;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import xs2.CanvasWrapper;
import xs2.MenuManager;
import xs2.custom.ListItem;
import xs2.widgets.Rows;

public class BrowseTest extends AppTest {
	@Test
	public void listsOpenTheirChildrenAndBackRestoresTheFocusedRow() throws Exception {
		AppDriver app = AppDriver.startAt("/en/hk/");
		Menu menu = new RoboMenu();
		app.activity().onCreateOptionsMenu(menu);
		// On the first screen the options menu has no main-menu item; the check at the meals
		// screen shows it appears once deeper.
		assertNull(menu.findItem(MenuManager.MENU_ITEM_MAIN_MENU_ID));

		// once the screen has slid in, it shows the header_layout view: its background and icon
		app.run(2500);
		assertNear(0x35506e, app.frame.getPixel(300, 4));
		assertNear(0xc8102e, app.frame.getPixel(20, 24));

		app.tapRow("In-flight guide");
		app.untilScreen("/en/ka_new_inflight/");
		assertEquals(Arrays.asList("Welcome on board", "Entertainment", "Business class", "New economy class", "Meals"),
				Rows.labels());
		app.tapRow("Meals");
		app.untilScreen("/en/ka_new_inflight/meals/");
		assertEquals(Arrays.asList("Breakfast", "Dinner"), Rows.labels());

		app.activity().onCreateOptionsMenu(menu);
		assertEquals("Main menu", menu.findItem(MenuManager.MENU_ITEM_MAIN_MENU_ID).getTitle());
		assertEquals("Settings", menu.findItem(MenuManager.MENU_ITEM_SETTINGS_ID).getTitle());
		assertEquals("Exit", menu.findItem(MenuManager.MENU_ITEM_EXIT_ID).getTitle());

		app.key(KeyEvent.KEYCODE_BACK);
		app.untilScreen("/en/ka_new_inflight/");
		// Back must restore focus to the row that was opened, not to the first row.
		assertEquals("Meals", ((ListItem) CanvasWrapper.getCurrentScreen().getFocusedWidget()).getLabel());
	}

	/** The colour as drawn, give or take the canvas's blending. */
	static void assertNear(int rgb, int pixel) {
		// Compares blue, green and red in turn (shifts 0, 8, 16) and ignores alpha; 0x35506e
		// against 0x3a4f70 differs by 2, 1 and 5 and passes, while any byte off by 13 fails.
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs((rgb >> shift & 0xff) - (pixel >> shift & 0xff)) > 12) {
				throw new AssertionError(Integer.toHexString(rgb) + " drawn as " + Integer.toHexString(pixel));
			}
		}
	}
}
