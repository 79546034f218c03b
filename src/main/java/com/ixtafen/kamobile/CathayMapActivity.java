/*
 * Shows one place on a Google map with a pushpin. The place's name, address, latitude and
 * longitude come from intent extras. createMapView sets up the header and the map, and
 * createAndShowCustomItemizedOverlay replaces all overlays with a single item and centres on it.
 * onCreate then calls showAllMaptips. Releasing Back finishes the activity and clears the maps
 * library's tile cache by reflection, and the map view and latest instance are kept in static
 * fields.
 */
package com.ixtafen.kamobile;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

import xs2.CanvasWrapper;
import xs2.custom.MapOverLayItem;
import xs2.custom.MapOverlay;

public class CathayMapActivity extends MapActivity {
	private MapOverlay overlay;

	public static CathayMapActivity instance;

	public static int width;

	public static int height;

	private final String PLACE_NAME_BUNDLE_ID = "name";

	private final String PLACE_LAT_BUNDLE_ID = "lat";

	private final String PLACE_LON_BUNDLE_ID = "lon";

	private final String PLACE_ADDRESS_BUNDLE_ID = "address";

	private GeoPoint geopoint;

	public static MapView mapView;

	public CathayMapActivity() {
		super();
		// Runs before onCreate; it clears the screen images held by CanvasWrapper and publishes
		// this object through the static instance field.
		CanvasWrapper.resetScreenImages();
		instance = this;
	}

	@Override
	protected void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		try {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.map);
			createMapView();
			// The overlay is created only when the intent has extras; without them overlay is null
			// here, so this call throws and the catch below logs it.
			overlay.showAllMaptips();
		} catch (final Exception e) {

			Log.w("CatchayMapActivity", "OnCreate", e);
		}
	}

	private void createMapView() {
		try {
			((TextView) findViewById(R.id.headerTextview))
			.setText(R.string.Airline_name);
			((ImageView) findViewById(R.id.headerIcon))
			.setBackgroundResource(R.drawable.dragon_icon_header);

			System.gc();
			mapView = (MapView) findViewById(R.id.mapView);
			mapView.setBuiltInZoomControls(true);
			mapView.setSatellite(false);
			mapView.setWillNotCacheDrawing(false);

			final Bundle bundle = getIntent().getExtras();
			if (bundle != null) {

				// A missing lat or lon reads as 0.0 from the Bundle.
				createAndShowCustomItemizedOverlay(
						bundle.getString(PLACE_NAME_BUNDLE_ID),
						bundle.getString(PLACE_ADDRESS_BUNDLE_ID),
						bundle.getDouble(PLACE_LAT_BUNDLE_ID),
						bundle.getDouble(PLACE_LON_BUNDLE_ID));
			}
		} catch (final Exception e) {

			Log.w("CatchayMapActivity", "Creating map view", e);
		}

	}

	protected void createAndShowCustomItemizedOverlay(final String name,
			final String address, final Double lat, final Double lon) {
		// Clears the map's overlays, then adds one overlay holding a single pushpin item for the
		// place and centres the map on it at zoom 19.
		final List<Overlay> mapOverlays = mapView.getOverlays();
		// Remove any existing overlays
		if (mapOverlays.size() >= 0) {
			final Iterator<Overlay> iter = mapOverlays.iterator();
			while (iter.hasNext()) {
				iter.next();
				iter.remove();
			}
		}

		// GeoPoint takes microdegrees, so a latitude of 22.308 becomes 22308000; the cast
		// truncates toward zero.
		geopoint = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));

		final Drawable icon = this.getResources().getDrawable(
				R.drawable.pushpin);
		// Sets the bounds to the intrinsic size so the marker has an area to draw in; a drawable
		// with empty bounds draws nothing.
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon
				.getIntrinsicHeight());

		this.overlay = new MapOverlay(icon);

		final MapOverLayItem storeItem = new MapOverLayItem(geopoint, name,
				address, icon);
		storeItem.setMarker(icon);
		this.overlay.addItem(storeItem);

		mapView.getOverlays().add(this.overlay);
		mapView.getController().animateTo(geopoint);
		mapView.getController().setZoom(19);
		// Schedules a redraw so the new pin appears.
		mapView.postInvalidate();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		boolean res = false;

		// On the release of Back, finishes the activity, then clears the tile cache and requests
		// garbage collection.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			killMaps();
			System.gc();
			res = true;
		}
		return res;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back is handled on release in onKeyUp; other keys, such as volume, reach the system.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void killMaps() {
		try {
			// Reaches a static tileObjectCache array inside the maps library by reflection and
			// nulls each slot; if the class or field is absent, the exception is only logged.
			final Field fTileCache = Class.forName(
					"com.google.googlenav.map.Tile").getDeclaredField(
							"tileObjectCache");
			fTileCache.setAccessible(true);

			final Object[] tileObjectCache = (Object[]) fTileCache.get(null);

			for (int i = 0; i < tileObjectCache.length; i++) {
				tileObjectCache[i] = null;
			}
		} catch (final Exception e) {

			Log.w("CathayMapActivity", "Killing maps", e);
		}

	}
}
