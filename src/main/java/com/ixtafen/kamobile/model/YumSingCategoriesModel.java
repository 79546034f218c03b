package com.ixtafen.kamobile.model;

import com.ixtafen.kamobile.MainActivity;
import com.ixtafen.kamobile.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Yum Sing category, parsed from an element of {"records":[...]}:
 * {"id":"12","caption":"Dining"}.
 */
public class YumSingCategoriesModel {
	private final String id;
	private final String caption;

	public YumSingCategoriesModel(JSONObject json) throws JSONException {
		id = json.getString("id");
		caption = json.getString("caption");
	}

	/**
	 * The path fragment that marks Yum Sing URLs, without a leading "/" and ending with "/".
	 */
	public static String getYumSingAppUrl() {
		return MainActivity.getInstance().getString(R.string.yum_sing_app_url);
	}

	public String getId() {
		return id;
	}

	public String getCaption() {
		return caption;
	}

	/**
	 * The category's segment of a Yum Sing URL: its id.
	 */
	public String getUrl() {
		return id;
	}
}
