/* Stand-in for the Google Maps v1 add-on's MapController: moves the stand-in map's centre and zoom. */
package com.google.android.maps;

public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void animateTo(GeoPoint point) {
		map.center = point;
		map.requestLayout();
		map.invalidate();
	}

	public int setZoom(int zoom) {
		map.zoom = Math.max(1, Math.min(zoom, 21));
		map.requestLayout();
		map.invalidate();
		return map.zoom;
	}
}
