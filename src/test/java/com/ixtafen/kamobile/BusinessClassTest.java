/*
 * Opens the business-class page through a link and checks its two pages and the toggles that mark
 * the page shown, after a swipe and after a toggle click.
 */
package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtafen.kamobile.view.RealViewSwitcher;

import org.junit.Test;

public class BusinessClassTest extends AppTest {
	/**
	 * Full ARGB colours of the toggle pixel for the page shown and for the others; color is
	 * compared exactly, with no tolerance as in BrowseTest.assertNear.
	 */
	static final int ON = 0xfff5a623, OFF = 0xffc3ccd4;

	@Test
	public void businessClassPagesSwipeAndTheirTogglesFollow() throws Exception {
		AppDriver app = AppDriver.startAt("/en/hk/");
		app.go("/en/ka_new_inflight/business_class/");
		BusinessClassActivity business = app.opened(BusinessClassActivity.class);

		RealViewSwitcher pages = (RealViewSwitcher) business.findViewById(R.id.flipper_content_panel);
		ViewGroup toggles = (ViewGroup) business.findViewById(R.id.pickerpage_toggle_container);
		assertEquals(2, pages.getChildCount());
		ViewGroup first = (ViewGroup) pages.getChildAt(0);
		assertNotNull(((ImageView) first.getChildAt(0)).getDrawable());
		assertEquals("A seat that turns into a flat bed.\n", ((TextView) first.getChildAt(1)).getText().toString());
		assertEquals(ON, color(toggles, 0));
		assertEquals(OFF, color(toggles, 1));

		// a swipe to the left shows the second page
		int w = pages.getWidth(), y = pages.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// Down at 0.8w and up at 0.2w give dx = -0.6w, past minus a quarter of the width, so the
		// switcher snaps from screen 0 to screen 1 and scrolls to w.
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w * 0.5f, y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.2f, y, 0));
		assertEquals(w, pages.getScrollX());
		// The toggles swap colours on a swipe alone, with no toggle touched.
		assertEquals(OFF, color(toggles, 0));
		assertEquals(ON, color(toggles, 1));

		// A toggle click jumps straight back to page 0, with no swipe.
		toggles.getChildAt(0).performClick();
		assertEquals(0, pages.getScrollX());
		assertEquals(ON, color(toggles, 0));
	}

	static int color(ViewGroup toggles, int i) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) toggles.getChildAt(i)).getDrawable();
		// Samples the pixel at 7,7 of the toggle's bitmap, so the toggle image must be at least 8
		// pixels wide and high.
		return d.getBitmap().getPixel(7, 7);
	}
}
