/*
 * Walks the Yum Sing section on the driver's server: the first visit asks to update the offers,
 * then the section lists categories, a category its coupons, and a coupon opens a details activity
 * whose download saves an image shown in a slideshow. Back returns to the categories, where
 * Introduction opens the intro activity.
 */
package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import xs2.widgets.Rows;

public class YumSingTest extends AppTest {
	@Test
	public void theOffersUpdateThenShowCategoriesCouponsDetailsDownloadAndIntro() throws Exception {
		AppDriver.server();
		AppDriver app = AppDriver.startAt("/en/hk/");

		// the first visit offers to update the database; the newer one renames a category
		app.go("/en/hk/yum_sing_app/");
		app.until("the update question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Update the Yum Sing offers now?", AppDriver.dialogMessage());
		// Accepting starts the update; the wait below ends on the dialog that reports the offers
		// up to date.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.until("the update", () -> "The Yum Sing offers are up to date".equals(AppDriver.dialogMessage()));

		app.go("/en/hk/yum_sing_app/");
		app.until("the categories", () -> Arrays.asList("Introduction", "Dining and bars", "Shopping").equals(Rows.labels()));
		app.tapRow("Dining and bars");
		app.untilScreen("/en/hk/yum_sing_app/12");
		assertEquals(Arrays.asList("Jade Garden\n10% off", "Noodle House\nFree drink"), Rows.labels());

		app.tapRow("Jade Garden\n10% off");
		CouponDetailsActivity coupon = app.opened(CouponDetailsActivity.class);
		assertEquals("Jade Garden", text(coupon, R.id.store_name));
		assertEquals("10% off dinner", text(coupon, R.id.title));
		ViewGroup addresses = (ViewGroup) coupon.findViewById(R.id.addres_container);
		assertEquals(2, addresses.getChildCount());
		// The container holds one view per address; the first begins with an empty line, then
		// street, area, phone and one line per opening-hours range.
		assertEquals("\nShop 1, Central Building\nCentral\n+85221110001\nMon-Fri 10:00-22:00\nSat-Sun 11:00-23:00",
				((TextView) addresses.getChildAt(0)).getText().toString());
		ImageView store = (ImageView) coupon.findViewById(R.id.storeImage);
		// The store image arrives after the screen, so the test waits for it before reading its
		// 120-pixel width.
		app.until("the store image", () -> store.getDrawable() != null);
		assertEquals(120, store.getDrawable().getIntrinsicWidth());

		coupon.findViewById(R.id.download_link).performClick();
		app.until("the saved coupon", () -> "The coupon was saved. Open it now?".equals(AppDriver.dialogMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ImageSlideShowActivity saved = app.opened(ImageSlideShowActivity.class);
		// A width of 200 tells the saved coupon apart from the 120-pixel store image.
		assertEquals(200, ((ImageView) saved.findViewById(R.id.image_presentation)).getDrawable().getIntrinsicWidth());

		app.key(android.view.KeyEvent.KEYCODE_BACK);
		app.untilScreen("/en/hk/yum_sing_app/");
		app.tapRow("Introduction");
		YumSingIntroActivity intro = app.opened(YumSingIntroActivity.class);
		assertEquals("Show your boarding pass in any shop of the list.", text(intro, R.id.ysDescTextView).trim());
		ImageView image = (ImageView) intro.findViewById(R.id.ysImage);
		app.until("the coupon image", () -> image.getDrawable() != null);
		assertNotNull(image.getDrawable());

		// a coupon page without a coupon id closes
		Intent noCoupon = new Intent().putExtra("title", "Jade Garden");
		// setup() takes the activity through create, start and resume; without a coupon id it is
		// already finishing by then.
		assertTrue(Robolectric.buildActivity(CouponDetailsActivity.class, noCoupon).setup().get().isFinishing());
	}

	/**
	 * A missing id makes findViewById return null and the call fails; a view that is not a
	 * TextView fails the cast.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
