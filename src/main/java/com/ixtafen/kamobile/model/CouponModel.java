/*
 * Reads one coupon JSON object once, in the constructor, into final strings and a list of
 * StoreModel branches; after that the model is only read through its getters.
 */
package com.ixtafen.kamobile.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Yum Sing coupon, parsed from an element of {"records":[...]}. The image fields are URLs,
 * conditions is HTML, and stores lists the branches.
 */
public class CouponModel {
	private final String store, topTitle, title, storeDesc, storeImage, conditions, coupon;
	private final ArrayList<StoreModel> storeList = new ArrayList<StoreModel>();

	public CouponModel(JSONObject json) throws JSONException {
		// Only "store" is required: getString throws JSONException when it is absent, so the whole
		// record fails, while each optString field becomes an empty string instead.
		store = json.getString("store");
		topTitle = json.optString("toptitle");
		title = json.optString("title");
		storeDesc = json.optString("storedesc");
		storeImage = json.optString("storeimage");
		conditions = json.optString("conditions");
		coupon = json.optString("coupon");
		JSONArray stores = json.optJSONArray("stores");
		// A missing "stores" leaves storeList empty; an element that is not an object makes
		// getJSONObject throw.
		for (int i = 0; stores != null && i < stores.length(); i++) {
			storeList.add(new StoreModel(stores.getJSONObject(i)));
		}
	}

	public String getStore() {
		return store;
	}

	public String getTopTitle() {
		return topTitle;
	}

	public String getTitle() {
		return title;
	}

	public String getStoreDesc() {
		return storeDesc;
	}

	public String getStoreImage() {
		return storeImage;
	}

	/**
	 * Returns the list itself, so a caller's changes show in this model.
	 */
	public ArrayList<StoreModel> getStoreList() {
		return storeList;
	}

	public String getConditions() {
		return conditions;
	}

	public String getCoupon() {
		return coupon;
	}
}
