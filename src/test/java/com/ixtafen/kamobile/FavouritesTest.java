/*
 * Exercises favourites through URLs. ContentManager.getAddFavouritesURL builds an addfav: link for
 * the current page, and going to that link stores the page. fav: lists the stored entries and
 * delfav: removes one by URL. The list is kept in the xs2favs record.
 */
package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import xs2.custom.ContentManager;
import xs2.custom.FavouritesManager;
import xs2.utils.UtilityHelper;
import xs2.widgets.Rows;

public class FavouritesTest extends AppTest {
	@Test
	public void pagesAreAddedInOrderOnceListedAndDeletedAndStored() throws Exception {
		AppDriver app = AppDriver.startAt("/en/hk/");
		app.go("/en/ka_new_inflight/meals/");
		app.untilScreen("/en/ka_new_inflight/meals/");
		String meals = ContentManager.getAddFavouritesURL();
		// The add link is addfav:, the page title, three colons, then the page URL.
		assertEquals("addfav:In-flight guide - Meals:::/en/ka_new_inflight/meals/", meals);
		app.go(meals);
		app.untilToast("Add to favourites");
		app.go("/en/ka_new_inflight/");
		app.untilScreen("/en/ka_new_inflight/");
		app.go(ContentManager.getAddFavouritesURL());
		app.until("the second favourite", () -> FavouritesManager.favouritesSize() == 2);
		app.go(meals);
		// Adding meals again still shows a toast, the third in all, yet the list below has only
		// two entries, so a duplicate is not stored twice.
		app.until("the same page added again", () -> ShadowToast.shownToastCount() == 3);

		app.go("fav:");
		app.untilScreen("fav:");
		// The guide, added after meals, is listed before it.
		assertEquals(Arrays.asList("In-flight guide", "In-flight guide - Meals"), Rows.labels());
		app.go("delfav:/en/ka_new_inflight/");
		app.until("the deletion", () -> Arrays.asList("In-flight guide - Meals").equals(Rows.labels()));

		// The record holds an int count, then for each entry a UTF title followed by a UTF URL.
		DataInputStream stored = new DataInputStream(new ByteArrayInputStream(UtilityHelper.loadRMS("xs2favs")));
		assertEquals(1, stored.readInt());
		assertEquals("In-flight guide - Meals", stored.readUTF());
		assertEquals("/en/ka_new_inflight/meals/", stored.readUTF());
	}
}
