/*
 * Walks the URL history: each link pushes the page before it, retry: reloads the current page
 * without touching the history, a back over an open menu only closes the menu, and going to the
 * root page "/" leaves nothing to go back to.
 */
package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import xs2.CanvasWrapper;
import xs2.CommandURL;
import xs2.URLManager;

public class UrlHistoryTest extends AppTest {
	@Test
	public void linksPushBackPopsRetryReplacesAndTheRootClears() throws Exception {
		AppDriver app = AppDriver.startAt("/en/hk/");
		assertFalse(URLManager.hasBack());
		assertEquals("", CommandURL.getURL(500));
		app.go("/en/ka_new_inflight/");
		app.untilScreen("/en/ka_new_inflight/");
		app.go("/en/ka_new_inflight/meals/");
		app.untilScreen("/en/ka_new_inflight/meals/");
		assertTrue(URLManager.hasBack(true));

		app.go("retry:");
		// Lets the reload run before checking that the URL and the history are unchanged.
		app.run(1000);
		assertEquals("/en/ka_new_inflight/meals/", URLManager.getCurrentURL());
		assertTrue(URLManager.hasBack(true));

		// back over an open menu closes it, and the next back still goes back
		app.go("menu:");
		app.until("the menu", CanvasWrapper::isAnyPopupShown);
		URLManager.goBack();
		assertFalse(CanvasWrapper.isAnyPopupShown());
		app.go("back:");
		app.untilScreen("/en/ka_new_inflight/");
		assertTrue(URLManager.hasBack());
		// Only the start page is left below, enough for hasBack() but not for hasBack(true), which
		// held while two pages were below.
		assertFalse(URLManager.hasBack(true));

		app.go("/en/ka_new_inflight/meals/");
		app.untilScreen("/en/ka_new_inflight/meals/");
		app.go("/");
		app.untilScreen("/");
		assertFalse(URLManager.hasBack());
	}
}
