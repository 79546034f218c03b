package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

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
		for (int i = 0; i < body.getChildCount(); i++) {
			if (body.getChildAt(i) instanceof TextView) {
				texts.add(((TextView) body.getChildAt(i)).getText().toString());
			} else {
				image = (ImageView) body.getChildAt(i);
			}
		}
		assertEquals("Welcome on board", texts.get(0));
		assertTrue(texts.contains("Visit our website before you fly."));
		assertTrue(texts.contains("Reservations: +852 3123 4567"));
		assertTrue(texts.contains("Hong Kong International Airport"));
		assertTrue(texts.contains("Cabin map"));
		assertTrue(texts.contains("Have a pleasant flight."));
		assertNotNull(image.getDrawable());
		assertEquals(200, image.getDrawable().getIntrinsicWidth());
	}
}
