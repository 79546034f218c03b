/*
 * Splits a map link into latitude, longitude, name and description strings, each left empty when
 * the link omits it.
 */
package com.ixtafen.kamobile.model;

/**
 * A map link, "map:[/]lat,lon[/name[/address]]", shown as text that opens the map.
 */
public class MapItemModel extends ViewItemModel {
	private String lat = "", lon = "", name = "", desc = "";

	public MapItemModel(String link) {
		// Drops the four-character "map:" prefix and one leading slash; "map:/22.3,114.2/Office"
		// gives lat "22.3", lon "114.2", name "Office" and desc empty.
		String place = link.substring(4);
		if (place.startsWith("/")) {
			place = place.substring(1);
		}
		String[] parts = place.split("/");
		String[] latLon = parts[0].split(",");
		lat = latLon[0];
		if (latLon.length > 1) {
			lon = latLon[1];
		}
		if (parts.length > 1) {
			name = parts[1];
		}
		if (parts.length > 2) {
			desc = parts[2];
		}
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}
}
