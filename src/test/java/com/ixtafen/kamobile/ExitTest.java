/*
 * Checks back-key handling. From a subpage, back returns to the root URL without a popup. At the
 * root, back raises an exit question: No keeps the activity alive and Yes finishes it.
 */
package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;

import xs2.CanvasWrapper;
import xs2.URLManager;
import xs2.widgets.Rows;

public class ExitTest extends AppTest {
	@Test
	public void backGoesBackThenAsksBeforeExitingAtTheRoot() throws Exception {
		AppDriver app = AppDriver.startAt("/en/hk/");
		app.tapRow("In-flight guide");
		app.untilScreen("/en/ka_new_inflight/");
		app.key(KeyEvent.KEYCODE_BACK);
		app.untilScreen("/");
		assertFalse(CanvasWrapper.isAnyPopupShown());

		app.key(KeyEvent.KEYCODE_BACK);
		app.until("the exit question", CanvasWrapper::isAnyPopupShown);
		// Rows.center gives the on-screen centre of the popup's button as an x,y pair, so the tap
		// lands on it.
		int[] no = Rows.center(Rows.popupButton("No"));
		app.tap(no[0], no[1]);
		app.until("the question to close", () -> !CanvasWrapper.isAnyPopupShown());
		assertEquals("/", URLManager.getCurrentURL());
		assertFalse(app.activity().isFinishing());

		app.key(KeyEvent.KEYCODE_BACK);
		app.until("the exit question", CanvasWrapper::isAnyPopupShown);
		int[] yes = Rows.center(Rows.popupButton("Yes"));
		app.tap(yes[0], yes[1]);
		// Finishing happens after the tap is processed, so the test polls before asserting.
		app.until("the app to close", () -> app.activity().isFinishing());
		assertTrue(app.activity().isFinishing());
	}
}
