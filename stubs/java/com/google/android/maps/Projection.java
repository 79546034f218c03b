/*
 * Stand-in for the Google Maps v1 add-on's Projection: Web Mercator at the stand-in map's zoom,
 * 256 * 2^zoom pixels round the world, with the map's centre at the middle of the view.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView map;

	Projection(MapView map) {
		this.map = map;
	}

	private double worldSize() {
		return 256.0 * (1 << map.zoom);
	}

	private static double x(double lonE6) {
		return (lonE6 / 1e6 + 180.0) / 360.0;
	}

	private static double y(double latE6) {
		double s = Math.sin(Math.toRadians(latE6 / 1e6));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double w = worldSize();
		out.x = (int) Math.round((x(in.getLongitudeE6()) - x(map.center.getLongitudeE6())) * w) + map.getWidth() / 2;
		out.y = (int) Math.round((y(in.getLatitudeE6()) - y(map.center.getLatitudeE6())) * w) + map.getHeight() / 2;
		return out;
	}

	public GeoPoint fromPixels(int px, int py) {
		double w = worldSize();
		double x = x(map.center.getLongitudeE6()) + (px - map.getWidth() / 2) / w;
		double y = y(map.center.getLatitudeE6()) + (py - map.getHeight() / 2) / w;
		double lon = x * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
		return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
	}
}
