/*
 * Checks ImageSlideShowActivity. A Cabin map link in the welcome page opens it with the linked
 * image at 200x100, and a touch finishes it. An intent naming an absent file leaves the image view
 * empty.
 */
package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ImageViewTest extends AppTest {
	@Test
	public void anOpenMapLinkShowsItsImageUntilATouch() throws Exception {
		AppDriver app = AppDriver.startAt("/en/hk/");
		app.go("/en/ka_new_inflight/welcome/");
		AppDriver.click(AppDriver.body(app.opened(DetailsActivity.class)), "Cabin map");
		ImageSlideShowActivity slide = app.opened(ImageSlideShowActivity.class);
		ImageView image = (ImageView) slide.findViewById(R.id.image_presentation);
		assertEquals(200, image.getDrawable().getIntrinsicWidth());
		assertEquals(100, image.getDrawable().getIntrinsicHeight());

		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN is enough to close the screen; no ACTION_UP follows.
		slide.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(slide.isFinishing());

		// a file that is not there shows no image and keeps the screen as it is
		Intent missing = new Intent().putExtra(ImageSlideShowActivity.IMAGE_PARAM, "/nowhere.png");
		// The activity is built directly from the IMAGE_PARAM extra instead of through a link.
		ImageSlideShowActivity none = Robolectric.buildActivity(ImageSlideShowActivity.class, missing).setup().get();
		// Idling the main looper lets work posted during setup run before the empty image is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((ImageView) none.findViewById(R.id.image_presentation)).getDrawable());
	}
}
