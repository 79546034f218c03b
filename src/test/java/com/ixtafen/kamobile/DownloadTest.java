/*
 * Drives a section download. The Destinations row starts as a DownloadItem, and a tap with no
 * server leaves the pack missing. With the test server up, a tap fetches and stores the pack, and
 * a further tap opens the section's list.
 */
package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import xs2.custom.DownloadItem;
import xs2.utils.StorageManager;
import xs2.widgets.Rows;

public class DownloadTest extends AppTest {
	@Test
	public void aMissingSectionIsDownloadedStoredAndThenOpened() throws Exception {
		AppDriver app = AppDriver.startAt("/en/hk/");
		assertTrue(Rows.row("Destinations") instanceof DownloadItem);

		// with the server away nothing arrives and the row stays a download
		app.tapRow("Destinations");
		app.run(1500);
		// With force true, needUpdateVersion stays true while no version of the pack is stored, so
		// nothing was saved.
		assertTrue(StorageManager.needUpdateVersion("/destinations/en.pack", 1, true));

		AppDriver.server();
		app.tapRow("Destinations");
		// Polls until a pack at version 1 or newer is stored; the row only opens the section after
		// that.
		app.until("the section's download", () -> !StorageManager.needUpdateVersion("/destinations/en.pack", 1, true));
		app.tapRow("Destinations");
		app.untilScreen("/en/destinations/");
		assertEquals(Arrays.asList("Taipei", "Osaka"), Rows.labels());
	}
}
