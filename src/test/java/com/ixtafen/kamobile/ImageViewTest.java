package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;

public class ImageViewTest extends AppTest {
	@Test
	public void anOpenMapLinkShowsItsImageUntilATouch() throws Exception {
		AppDriver app = AppDriver.startAt("/en/hk/");
		app.go("/en/ka_new_inflight/welcome/");
		DetailsActivity details = app.opened(DetailsActivity.class);
		ViewGroup body = (ViewGroup) ((ScrollView) details.findViewById(R.id.scroller_panel)).getChildAt(0);
		for (int i = 0; i < body.getChildCount(); i++) {
			if (body.getChildAt(i) instanceof TextView && "Cabin map".equals(((TextView) body.getChildAt(i)).getText().toString())) {
				body.getChildAt(i).performClick();
			}
		}
		ImageSlideShowActivity slide = app.opened(ImageSlideShowActivity.class);
		ImageView image = (ImageView) slide.findViewById(R.id.image_presentation);
		assertEquals(200, image.getDrawable().getIntrinsicWidth());
		assertEquals(100, image.getDrawable().getIntrinsicHeight());

		long t = SystemClock.uptimeMillis();
		slide.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(slide.isFinishing());
	}
}
