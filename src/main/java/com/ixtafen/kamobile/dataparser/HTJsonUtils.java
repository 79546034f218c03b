/*
 * Reads the JSON object at a url and returns the array under the given key, skipping the opening
 * brace before parsing the object's fields.
 */
package com.ixtafen.kamobile.dataparser;

import java.util.Hashtable;
import java.util.Vector;

import xs2.custom.ResourceManager;
import xs2.jsonpull.JSONParser;
import xs2.utils.StringUtils;

public class HTJsonUtils {

	/**
	 * Returns null when the url or key is null or empty.
	 */
	public static Vector readJSONTree(String url, String dataSectionKey) {
		if (StringUtils.isNullOrEmpty(url) || StringUtils.isNullOrEmpty(dataSectionKey))
			return null;
		Hashtable jsonObject;
		try {
			JSONParser parser = ResourceManager.getResource(url).getResourceJSON(url);
			parser.skip('{');
			jsonObject = parser.parseObject();
		} catch (Throwable e) {
			jsonObject = new Hashtable();
		}

		// fall back to wrapping the "body" section when the requested key is missing
		Vector datasection = (Vector) jsonObject.get(dataSectionKey);
		if (datasection == null) {
			Vector body = (Vector) jsonObject.get("body");
			if (body != null) {
				datasection = new Vector();
				datasection.add(body);
			}
		}
		return datasection;
	}


}
