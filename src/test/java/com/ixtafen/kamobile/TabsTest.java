/*
 * Checks TabDetailsActivity. The entertainment page opens with one Button per tab in the tab
 * wrapper, and the content ScrollView shows the first tab's text. Clicking another tab swaps that
 * text, and an intent for an unreadable page yields no tabs.
 */
package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TabsTest extends AppTest {
	@Test
	public void aTabsPageShowsOneTabAtATime() throws Exception {
		AppDriver app = AppDriver.startAt("/en/hk/");
		app.go("/en/ka_new_inflight/entertainment/");
		TabDetailsActivity tabs = app.opened(TabDetailsActivity.class);

		ViewGroup wrapper = (ViewGroup) tabs.findViewById(R.id.tabWrapper);
		assertEquals(2, wrapper.getChildCount());
		assertEquals("Movies", ((Button) wrapper.getChildAt(0)).getText().toString());
		assertEquals("Music", ((Button) wrapper.getChildAt(1)).getText().toString());
		ScrollView content = (ScrollView) tabs.findViewById(R.id.content);
		// The tab's text sits in row 1 of the content's inner layout.
		assertEquals("Twenty films on every long flight.", text(content, 1));

		wrapper.getChildAt(1).performClick();
		assertEquals("Twelve radio channels and fifty albums.", text(content, 1));

		// a page that cannot be read opens with no tabs
		Intent unread = new Intent().putExtra("url", "/en/nowhere/").putExtra("title", "Nowhere");
		// The activity is built from url and title extras alone, pointing at a page the packs do
		// not hold.
		TabDetailsActivity empty = Robolectric.buildActivity(TabDetailsActivity.class, unread).setup().get();
		assertEquals(0, ((ViewGroup) empty.findViewById(R.id.tabWrapper)).getChildCount());
	}

	private static String text(ScrollView content, int row) {
		// The ScrollView's single child is a layout of TextView rows, and this returns the text of
		// the given row.
		return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(row)).getText().toString();
	}
}
