package com.ixtafen.kamobile.network;

import android.content.Context;

import com.ixtafen.kamobile.R;
import com.ixtafen.kamobile.model.CouponModel;
import com.ixtafen.kamobile.model.YumSingCategoriesModel;
import com.ixtafen.kamobile.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xs2.datastorage.YSDataStorage;

public class APIHelper {

	// Default buffer to be used along the app for Kamobile API
	static StringBuffer buffer = new StringBuffer();

	/**
	 * {@link APIHelper#getUpdatedYSdb(Context)} downloads the updated Yum Sing database.
	 * 
	 * @param context - application context
	 * @return - byte array containing the database, or null if the download fails
	 */
	public static byte[] getUpdatedYSdb(Context context) {
		
		// The buffer is shared by every method, so it must be cleared before building a new URL.
		buffer.setLength(0);
		buffer.append(context.getString(R.string.yum_sing_updated_database_url));

		byte[] data = null;
		try {
			data = HTTPHelper.downloadBinaryData(buffer.toString());
		} catch (Exception e) {}

		return data;
	}
	
	/**
	 * {@link APIHelper#getCategories(Context, String, boolean)} is responsible for fetching the Yum Sing categories.</br></br>
	 * If <code>saveLocally</code> is equals to <b>true</b> and categories were fetched, they replace the ones stored in the local database.</br>
	 * 
	 * @param context - application context
	 * @param lang - language to fetch and save
	 * @param saveLocally - a flag to determine if the categories data is saved locally or not
	 * @return an arraylist of {@link YumSingCategoriesModel}
	 */
	public static ArrayList<YumSingCategoriesModel> getCategories(Context context, String lang, boolean saveLocally) {
		// Builds base + page + json label, plus "/fixer:lang=<lang>" when lang is non-empty.
		// Returns null on an empty response or malformed JSON, and an empty list when "records" is
		// empty.
		ArrayList<YumSingCategoriesModel> result = null;
		
		buffer.setLength(0);
		buffer.append(context.getString(R.string.yum_sing_base_url));
		buffer.append(context.getString(R.string.yum_sing_categories_page));
		buffer.append(context.getString(R.string.json_label));
		if(!Utils.isNullOrEmpty(lang)){
			buffer.append("/fixer:lang="); buffer.append(lang);
		}
		
		String response =  HTTPHelper.doRequest(buffer.toString(), 0, null, null);
		
		if(!Utils.isNullOrEmpty(response)){
			
			try{
				JSONObject itemsJSON;
				ArrayList<YumSingCategoriesModel> list;
				itemsJSON = new JSONObject(response);
				list = new ArrayList<YumSingCategoriesModel>();
				
				// getting record section				
				JSONArray listArray = itemsJSON.getJSONArray("records");
				int count = listArray.length();
				
				for (int i = 0; i < count; i++) {
					JSONObject listItemJSON = listArray.getJSONObject(i);
					YumSingCategoriesModel category = new YumSingCategoriesModel(listItemJSON);
					list.add(category);
				}
				
				// Stored data is replaced only when at least one record parsed. An empty record
				// list keeps the previous offline categories.
				if (saveLocally && list.size() > 0) {
					try {
						// Stored under the translated code ("tcn" as "tc"); the older rows of that
						// code are deleted only once the new row is in.
						String code = translateLanguageString(lang);
						long rowID = YSDataStorage.getInstance(context).insertCategoryJson(response, code);
						if (rowID > 0) {
							YSDataStorage.getInstance(context).deleteCategory(code, rowID);
						}
					} catch (Exception e) {}
				}
				result = list;

			}catch(JSONException e){}

		}else{
			// if response is empty
			result = null;
		}

		return result;
	}
	
	/**
	 * {@link APIHelper#getCoupons(Context, String, String, boolean)} is responsible for fetching the coupons of a category.</br></br>
	 * If <code>saveLocally</code> is equals to <b>true</b> and coupons were fetched, they replace the ones stored in the local database.</br>
	 * 
	 * @param context - application context
	 * @param lang - language to fetch and save
	 * @param cat - category ID to fetch coupons
	 * @param saveLocally - a flag to determine if the coupons data is saved locally or not
	 * @return an arraylist of {@link CouponModel}
	 */
	public static ArrayList<CouponModel> getCoupons(Context context, String lang, String cat, boolean saveLocally) {
		ArrayList<CouponModel> result = null;
		
		// An empty category returns null without making a request.
		if (Utils.isNullOrEmpty(cat)) {
			result = null;
		} else {

			buffer.setLength(0);
			buffer.append(context.getString(R.string.yum_sing_base_url));
			buffer.append(context.getString(R.string.yum_sing_category_page));
			buffer.append(cat);
			buffer.append("/");
			buffer.append(context.getString(R.string.json_label));
			if(!Utils.isNullOrEmpty(lang)){
				buffer.append("/fixer:lang="); buffer.append(lang);
			}
			
			String response =  HTTPHelper.doRequest(buffer.toString(), 0, null, null);
			
			if(Utils.isNullOrEmpty(response)){
				result = null;
			}else{

				try {

					JSONObject itemsJSON;
					ArrayList<CouponModel> list;
					itemsJSON = new JSONObject(response);
					list = new ArrayList<CouponModel>();

					// getting record section
					JSONArray listArray = itemsJSON.getJSONArray("records");
					int count = listArray.length();

					for (int i = 0; i < count; i++) {
						JSONObject couponJSON = listArray.getJSONObject(i);
						CouponModel coupon = new CouponModel(couponJSON);
						list.add(coupon);
					}

					if (saveLocally && list.size() > 0) {
						try {
							// cat must parse as an int. Otherwise storing is skipped silently, but
							// the parsed list is still returned.
							int catId = new Integer(cat);
							// The older rows are deleted only once the new row is in.
							long rowID = YSDataStorage.getInstance(context).insertCouponJson(catId, response, lang);
							if (rowID > 0) {
								YSDataStorage.getInstance(context).deleteCoupons(catId, lang, rowID);
							}
						} catch (Exception e) {}
					}
					result = list;

				} catch (JSONException e) {}
			}

		}

		return result;
		
	}
	
	/**
	 * Maps "tcn" to "tc" and "scn" to "sc"; any other code is returned unchanged. lang must not be
	 * null.
	 */
	public static String translateLanguageString(String lang){
		if(lang.compareTo("en") != 0){
			if(lang.compareTo("tcn") == 0){
				return "tc";
			}else if(lang.compareTo("scn") == 0){
				return "sc";
			}
		}
		return lang;
	}
}
