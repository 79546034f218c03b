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
		assertNull(menu.findItem(MenuManager.MENU_ITEM_MAIN_MENU_ID));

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
		assertEquals("Meals", ((ListItem) CanvasWrapper.getCurrentScreen().getFocusedWidget()).getLabel());
	}
}
