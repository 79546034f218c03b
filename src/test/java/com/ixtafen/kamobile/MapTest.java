/*
 * Checks the map screen. A place link in the welcome page opens it with one overlay and a visible
 * balloon that names the place and stands on the pin's projected point. Offline, a map: link only
 * shows a toast and starts nothing.
 */
package com.ixtafen.kamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.robolectric.Shadows;

public class MapTest extends AppTest {
	@Test
	public void aMapLinkShowsThePlaceWithItsPinAndBalloonWhenOnline() throws Exception {
		AppDriver app = AppDriver.startAt("/en/hk/");
		app.go("/en/ka_new_inflight/welcome/");
		AppDriver.click(AppDriver.body(app.opened(DetailsActivity.class)), "Hong Kong International Airport");
		CathayMapActivity map = app.opened(CathayMapActivity.class);

		MapView view = (MapView) map.findViewById(R.id.mapView);
		assertEquals(1, view.getOverlays().size());
		View balloon = view.getChildAt(0);
		assertEquals(View.VISIBLE, balloon.getVisibility());
		assertEquals("Hong Kong International Airport", ((TextView) balloon.findViewById(R.id.note_label)).getText().toString());
		assertEquals("1 Sky Plaza Road, Chek Lap Kok", ((TextView) balloon.findViewById(R.id.note_text)).getText().toString());
		// the balloon stands on the pin, which is at the place
		Point pin = view.getProjection().toPixels(new GeoPoint(22308000, 113918000), null);
		// GeoPoint takes microdegrees, so 22308000, 113918000 is 22.308, 113.918, the same place
		// as the map: link below; the balloon's bottom edge is at the pin.
		assertEquals(pin.y, balloon.getBottom());
		// A one-pixel tolerance absorbs the integer halving of left plus right.
		assertEquals(pin.x, (balloon.getLeft() + balloon.getRight()) / 2, 1);

		app.setOnline(false);
		app.go("map:22.308,113.918/Airport");
		app.untilToast("The map needs a connection");
		// No activity was launched for the offline link.
		assertNull(Shadows.shadowOf(app.activity()).getNextStartedActivity());
	}
}
