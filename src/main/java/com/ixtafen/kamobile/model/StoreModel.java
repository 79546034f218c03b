/*
 * Copies five string fields of one branch from a JSON object into final fields that the getters
 * return.
 */
package com.ixtafen.kamobile.model;

import org.json.JSONObject;

/**
 * One branch of a coupon's store; absent fields are empty.
 */
public class StoreModel {
	private final String address1, address2, telephone, hoursweek, hourswend;

	public StoreModel(JSONObject json) {
		// optString gives an empty string for a missing key and does not throw, so this
		// constructor, unlike CouponModel's, declares no JSONException.
		address1 = json.optString("address1");
		address2 = json.optString("address2");
		telephone = json.optString("telephone");
		hoursweek = json.optString("hoursweek");
		hourswend = json.optString("hourswend");
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getHoursweek() {
		return hoursweek;
	}

	public String getHourswend() {
		return hourswend;
	}
}
