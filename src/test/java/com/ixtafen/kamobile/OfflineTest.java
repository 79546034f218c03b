/*
 * Checks the offline paths of offers and coupons. Opening offers offline asks about updating, and
 * confirming toasts the failure. The bundled offers still open down to a coupon. Its download
 * reports no connection while offline, and a failed download when online with no server.
 */
package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import xs2.widgets.Rows;

public class OfflineTest extends AppTest {
	@Test
	public void offersAndCouponsSayWhenTheyCannotBeFetched() throws Exception {
		AppDriver app = AppDriver.startAt("/en/hk/");
		app.setOnline(false);

		app.go("/en/hk/yum_sing_app/");
		app.until("the update question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Confirming the question attempts the fetch, which fails offline.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.untilToast("No connection or no offers");

		// the offers shipped with the app still open
		app.go("/en/hk/yum_sing_app/");
		// The second visit shows the categories bundled with the app.
		app.until("the categories", () -> Rows.labels().contains("Dining"));
		app.tapRow("Dining");
		app.untilScreen("/en/hk/yum_sing_app/12");
		// Coupon rows carry the shop and the offer on two lines.
		app.tapRow("Noodle House\nFree drink");
		CouponDetailsActivity coupon = app.opened(CouponDetailsActivity.class);
		coupon.findViewById(R.id.download_link).performClick();
		// A short run lets the dialog appear before its message is read.
		app.run(300);
		assertEquals("Coupons need a connection", AppDriver.dialogMessage());

		// online, but with no server to answer
		app.setOnline(true);
		coupon.findViewById(R.id.download_link).performClick();
		app.until("the failure", () -> "The coupon could not be downloaded".equals(AppDriver.dialogMessage()));
	}
}
