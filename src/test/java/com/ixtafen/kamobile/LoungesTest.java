/*
 * Tests SegmentedPagesActivity on the lounges section. A Gallery picker lists the lounges, and a
 * RealViewSwitcher holds the chosen lounge's pages. A toggle row marks the current page with the
 * ON and OFF colours from BusinessClassTest. Pages arrive asynchronously, so settle polls the main
 * looper until they are in place.
 */
package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtafen.kamobile.view.RealViewSwitcher;

import org.junit.Test;
import org.robolectric.Shadows;

public class LoungesTest extends AppTest {
	@Test
	public void eachLoungeSectionShowsItsPagesWithToggles() throws Exception {
		AppDriver app = AppDriver.startAt("/en/hk/");
		app.go("/en/hong_kong_lounges/");
		SegmentedPagesActivity lounges = app.opened(SegmentedPagesActivity.class);

		assertEquals("Hong Kong International Airport",
				((TextView) lounges.findViewById(R.id.subtitleTextview)).getText().toString());
		Gallery picker = (Gallery) lounges.findViewById(R.id.picker);
		assertEquals(2, picker.getCount());
		assertEquals("The Wing", picker.getAdapter().getItem(1));
		RealViewSwitcher pages = (RealViewSwitcher) lounges.findViewById(R.id.flipper_content_panel);
		ViewGroup toggles = (ViewGroup) lounges.findViewById(R.id.pickerpage_toggle_container);
		// The first lounge has two pages, and toggle 0 starts on.
		settle(() -> pages.getChildCount() == 2);
		assertEquals("The Pier", title(pages, 0));
		assertEquals(BusinessClassTest.ON, BusinessClassTest.color(toggles, 0));

		// Snapping to page 1 moves the on colour from toggle 0 to toggle 1.
		pages.snapToScreen(1);
		assertEquals(BusinessClassTest.OFF, BusinessClassTest.color(toggles, 0));
		assertEquals(BusinessClassTest.ON, BusinessClassTest.color(toggles, 1));

		// Choosing the second lounge reloads the switcher with that lounge's pages, which again
		// arrive later.
		picker.setSelection(1);
		settle(() -> "The Wing".equals(title(pages, 0)));
		assertEquals("The Wing: cabanas", title(pages, 1));
	}

	private static String title(RealViewSwitcher pages, int page) {
		// Each page is a ScrollView around a body whose first TextView is the page title.
		ViewGroup body = (ViewGroup) ((ScrollView) pages.getChildAt(page)).getChildAt(0);
		return ((TextView) body.getChildAt(0)).getText().toString();
	}

	/** The section's pages load in an AsyncTask and arrive on the main looper. */
	private static void settle(java.util.function.BooleanSupplier done) throws Exception {
		// Up to 200 rounds of 20 ms, about four seconds, run before the final assert fails.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(true, done.getAsBoolean());
	}
}
