/*
 * Checks updating against the driver's server: the updater lists the two offered blocks and
 * installs them, which changes the first row of the in-flight page from its welcome text; offline,
 * it only shows a toast.
 */
package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;


import java.util.Arrays;

import org.junit.Test;

import xs2.utils.StorageManager;
import xs2.widgets.Rows;

public class UpdatesTest extends AppTest {
	@Test
	public void checkingForUpdatesListsAndInstallsTheOfferedBlocks() throws Exception {
		AppDriver.server();
		AppDriver app = AppDriver.startAt("/en/hk/");
		app.go("/en/ka_new_inflight/");
		app.untilScreen("/en/ka_new_inflight/");
		assertEquals("Welcome on board", Rows.labels().get(0));

		app.go("updater:");
		app.until("the offered updates", () -> Rows.labels().size() == 2);
		assertEquals(Arrays.asList("In-flight guide update", "Destinations"), Rows.labels());
		// The wait ends once neither pack still needs its version, 1 for the destinations and 2
		// for the in-flight guide.
		app.until("the installed updates", () -> !StorageManager.needUpdateVersion("/destinations/en.pack", 1, true)
				&& !StorageManager.needUpdateVersion("/ka_new_inflight/en.pack", 2, true));

		app.go("/en/ka_new_inflight/");
		app.untilScreen("/en/ka_new_inflight/");
		assertEquals("What's new", Rows.labels().get(0));

		app.setOnline(false);
		app.go("updater:");
		app.untilToast("No connection or no offers");
	}
}
