/*
 * Checks that content pages render as native views. One test opens a page through the running app
 * and inspects the details screen's header and body. The other feeds a hand-built JSON body
 * straight to HTJsonToLayout and checks the TextViews it returns. JSONParserTest.parse turns the
 * JSON string into the Hashtable and Vector tree that the layout builder takes.
 */
package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.ixtafen.kamobile.dataparser.HTJsonToLayout;

public class DetailsTest extends AppTest {
	@Test
	public void aBodyPageOpensInDetailsWithItsTextLinksAndImage() throws Exception {
		AppDriver app = AppDriver.startAt("/en/hk/");
		app.go("/en/ka_new_inflight/welcome/");
		DetailsActivity details = app.opened(DetailsActivity.class);

		assertEquals("Welcome on board", ((TextView) details.findViewById(R.id.headerTextview)).getText().toString());
		ViewGroup body = AppDriver.body(details);
		List<String> texts = new ArrayList<String>();
		ImageView image = null;
		// Every body child that is not a TextView is taken as the image, so if there were several,
		// the last one is the one checked.
		for (int i = 0; i < body.getChildCount(); i++) {
			if (body.getChildAt(i) instanceof TextView) {
				texts.add(((TextView) body.getChildAt(i)).getText().toString());
			} else {
				image = (ImageView) body.getChildAt(i);
			}
		}
		// The page title is repeated as the first body text, ahead of the paragraphs.
		assertEquals("Welcome on board", texts.get(0));
		assertTrue(texts.contains("Visit our website before you fly."));
		assertTrue(texts.contains("Reservations: +852 3123 4567"));
		assertTrue(texts.contains("Hong Kong International Airport"));
		assertTrue(texts.contains("Cabin map"));
		assertTrue(texts.contains("Have a pleasant flight."));
		assertNotNull(image.getDrawable());
		// A 200-pixel intrinsic width shows that the bundled image itself was decoded into the
		// view, not an empty drawable.
		assertEquals(200, image.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void bodyElementsKeepEveryChildTheirTextAndSecureLinks() throws Exception {
		Assets.install();
		// Each element is a vector of tag, then optional attribute name and value pairs, then a
		// vector of children. Here the div wraps two paragraphs, b nests inside p, br has no
		// children, and a carries its href pair before its children.
		Hashtable page = JSONParserTest.parse("{\"body\":[[\"div\",[[\"p\",[\"One\"]],[\"p\",[\"Two\"]]]],[\"p\",[\"Plain \",[\"b\",[\"bold\"]]]],"
				+ "[\"br\"],[\"p\",[\"n\",5]],[\"p\",[[\"a\",\"href\",\"https://example.org/\",[\"Site\"]]]]]}");
		// The div is flattened into its two paragraphs, br adds no view, and the number 5 in the
		// fourth paragraph is dropped, leaving five TextViews.
		ViewGroup body = HTJsonToLayout.getPopulatedContentLayout((Vector) page.get("body"), RuntimeEnvironment.getApplication());
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < body.getChildCount(); i++) {
			texts.add(((TextView) body.getChildAt(i)).getText().toString());
		}
		assertEquals(Arrays.asList("One", "Two", "Plain bold", "n", "Site"), texts);
		// The fifth view keeps the https href as a single URLSpan over its text.
		Spanned link = (Spanned) ((TextView) body.getChildAt(4)).getText();
		assertEquals(1, link.getSpans(0, link.length(), URLSpan.class).length);
	}
}
