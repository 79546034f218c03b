/*
 * Turns a parsed JSON tree into a vertical layout of views. The tree comes either from a url's
 * "body" section or from a caller. processJson hands each element to ViewItemModelHelper, whose
 * process calls append models to the shared static allViewElements list. showContent then inflates
 * a container and adds one view per model. Each public entry point resets that list first, so
 * models from an earlier page are not carried over.
 */
package com.ixtafen.kamobile.dataparser;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ixtafen.kamobile.R;
import com.ixtafen.kamobile.model.ViewItemModel;
import com.ixtafen.kamobile.model.ViewItemModelHelper;

import java.util.ArrayList;
import java.util.Vector;

public class HTJsonToLayout {

	public static final String[] ENGINE_TAG_BOLD = { "bold", "b" };
	public static final String ENGINE_TAG_CATEGORY = "category";
	public static final String ENGINE_TAG_TITLE = "title";
	public static final String ENGINE_TAG_COLOR = "color";
	public static final String ENGINE_TAG_ITALIC = "i";

	public static LinearLayout getPopulatedContentLayout(String url, Context ctx) {
		ViewItemModelHelper.allViewElements = new ArrayList<ViewItemModel>();
		return showContent(processJson(HTJsonUtils.readJSONTree(url, "body")), ctx);
	}

	public static LinearLayout getPopulatedContentLayout(Vector<Object> page, Context ctx) {
		ViewItemModelHelper.allViewElements = new ArrayList<ViewItemModel>();
		return showContent(processJson(page), ctx);
	}

	/**
	 * If an entry is a String, the whole tree is one element, such as ["p", ...], and setting i to
	 * the size ends the loop. Otherwise each entry is its own element vector. Link elements that
	 * come back as plain strings are not processed, and a null tree returns null.
	 */
	private static ArrayList<ViewItemModel> processJson(Vector jsontree) {
		Object helper;
		if (jsontree != null) {
			for (int i = 0; i < jsontree.size(); i++) {
				if (jsontree.elementAt(i) instanceof String) {
					helper = ViewItemModelHelper.createElement(jsontree);
					i = jsontree.size();
				} else {
					helper = ViewItemModelHelper.createElement((Vector) jsontree.elementAt(i));
				}
				if (helper instanceof ViewItemModelHelper)
					((ViewItemModelHelper) helper).process();
			}
			return ViewItemModelHelper.getAllViewElements();
		}
		return null;
	}

	/**
	 * Returns null, not an empty layout, when there are no models.
	 */
	private static LinearLayout showContent(ArrayList<ViewItemModel> contentArray, Context ctx) {
		LinearLayout contentLayout = null;
		if (contentArray != null && contentArray.size() >= 1) {
			contentLayout = (LinearLayout)View.inflate(ctx, R.layout.htjson_container_layout, null);
			for (int i = 0, size = contentArray.size(); i < size; i++) {
				contentLayout.addView(contentArray.get(i).createView(ctx));
			}
		}
		return contentLayout;
	}
	
}
