/*
 * Keeps the category and coupon lists in static fields and turns them into menu vectors of
 * [caption, url] pairs. processYumSingListViewsURL reads the URL to decide whether to load
 * categories or one category's coupons from YSDataStorage. It replaces the matching list and
 * builds the menu from it. getCoupon, the title lookups and getIntroCategoryID read those lists,
 * so they depend on an earlier load. The two download methods refresh local content through
 * APIHelper, and most failures come back as null, "" or false.
 */
package com.ixtafen.kamobile.model;

import android.os.Environment;

import com.ixtafen.kamobile.MainActivity;
import com.ixtafen.kamobile.network.APIHelper;
import com.ixtafen.kamobile.utils.Utils;

import java.util.ArrayList;
import java.util.Vector;

import xs2.L10nKeys;
import xs2.datastorage.YSDataStorage;
import xs2.utils.FileUtils;
import xs2.utils.L10n;

public class YumSingHelper {
	
	private static final String LANG_ENGLISH = "en";
	private static final String LANG_TRADITIONAL_CHINESE = "tc";
	private static final String LANG_SIMPLIFIED_CHINESE = "sc";
	
	/**
	 * Stays null until updateYumSingPageTitle finds a child whose URL ends with the app URL.
	 */
	public static String YUM_SING_PAGE_TITLE = null;
	public static boolean showUpdateDialog = true;
	
	private static ArrayList<YumSingCategoriesModel> categoriesVector = null;
	private static ArrayList<CouponModel> couponsVector = null;
	
	
	/**
	 * id is a list index, the same index that getInnerMenuItemsVector appends to coupon URLs; this
	 * throws if no coupons were loaded.
	 */
	public static CouponModel getCoupon(int id){
		return couponsVector.get(id);
	}
	
	public static boolean isCategoriesVectorEmpty(){
		return categoriesVector == null || categoriesVector.size() == 0;
	}
	
	public static boolean isCouponsVectorEmpty(){
		return couponsVector == null || couponsVector.size() == 0;
	}
	
	/**
	 * Ids are compared as strings, so 7 matches "7" but not "07". It returns "" when nothing
	 * matches.
	 */
	public static String getCategoryTitle(int id){
		int size = categoriesVector.size();
		for(int i=0; i<size;i++){
			if(categoriesVector.get(i).getId().compareTo(String.valueOf(id)) == 0){
				return categoriesVector.get(i).getCaption();
			}
		}
		return "";
	}

	/**
	 * Each child is expected to be a Vector holding the title at 0 and the URL at 1. The first
	 * match wins, and a malformed child silently ends the scan.
	 */
	public static void updateYumSingPageTitle(Vector children){
		if(children == null || children.size() == 0) return;
		
		int size = children.size();
		
		try {
			String yum_sing = YumSingCategoriesModel.getYumSingAppUrl();
			for (int i = 0; i < size; i++) {
				Vector v = (Vector) children.get(i);
				
				String aux = (String) v.get(1);
				
				if (aux.endsWith(yum_sing)) {
					YUM_SING_PAGE_TITLE = (String) v.get(0);
					return;
				}
			}
		} catch (Exception e) {}
	}
	
	public static String getTitle(String url){
		if(Utils.isNullOrEmpty(url)){
			return YUM_SING_PAGE_TITLE;
		}else{
			String yum_sing = YumSingCategoriesModel.getYumSingAppUrl();
			if(url.endsWith(yum_sing)){
				return YUM_SING_PAGE_TITLE;
			}else{
				return getCategoryTitle(url);
			}
		}
	}
	
	/**
	 * Matches each category's own url field against the first path segment after the app URL. It
	 * falls back to the page title, or returns null if the categories were never loaded.
	 */
	private static String getCategoryTitle(String url) {
		String cat = getCategoryID(url);
		
		try {
			int size = categoriesVector.size();
			for (int i = 0; i < size; i++) {
				YumSingCategoriesModel ys = categoriesVector.get(i);
				if (ys.getUrl().compareTo(cat) == 0) {
					return ys.getCaption();
				}
			}
			
			return YUM_SING_PAGE_TITLE;
		} catch (Exception e) {}

		return null;
	}
	
	public static Vector processYumSingListViewsURL(String url) {
		if (!Utils.isNullOrEmpty(url)) {
			// getting language string
			String lang = getLanguageString(url);

			if (url.endsWith(YumSingCategoriesModel.getYumSingAppUrl())) {
				// getting categories to fill the main menu
				try{
					// Cleared first so that a failing storage call leaves null rather than a stale
					// list; the menu builder then returns null.
					categoriesVector = null;
					categoriesVector = YSDataStorage.getInstance(MainActivity.getInstance()).getCategoriesArray(lang); 
				}catch(Exception e){}

				// adding extra info to the vector
				return getMainMenuItemsVector(categoriesVector, url);
			} else {
				// coupons list
				String cat = getCategoryID(url);

				try{
					couponsVector = null;
					// A non-numeric segment makes new Integer throw; the exception is caught and
					// couponsVector stays null.
					couponsVector = YSDataStorage.getInstance(MainActivity.getInstance()).getCouponsArray(new Integer(cat), lang);
				}catch(Exception e){}
				
				// adding extra info to the vector
				return getInnerMenuItemsVector(couponsVector, url);
			}
		}
		return null;
	}
	
	private static String getCategoryID(String url) {
		if(Utils.isNullOrEmpty(url)) return null;
		
		String[] pagesufixArray;

		if (url.endsWith("/"))
			url = url.substring(0, url.length() - 1);

		// Example: url = appUrl + "12/3/" loses its trailing slash, the remainder "12/3" splits on
		// "/" and yields "12".
		pagesufixArray = url.substring(url.indexOf(YumSingCategoriesModel.getYumSingAppUrl()) + YumSingCategoriesModel.getYumSingAppUrl().length()).split("/");

		return pagesufixArray[0];
	}
	
	/**
	 * The url argument is ignored; the language comes from the localized string.
	 */
	public static String getLanguageString(String url) {
		return L10n.__(L10nKeys.YUM_SING_LANGUAGE);
	}
	
	public static Vector getMainMenuItemsVector(ArrayList<YumSingCategoriesModel> arrayList, String url){
		if(arrayList == null || arrayList.size() == 0 || Utils.isNullOrEmpty(url)) return null;
		
		Vector<Vector> yumSingMenuVector = new Vector<Vector>();
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			Vector<String> v = new Vector<String>();
			v.add(arrayList.get(i).getCaption());
			// The category url is appended with no separator, so getCategoryID later reads it back
			// as the first segment.
			v.add(url + arrayList.get(i).getUrl());
			yumSingMenuVector.add(v);
		}

		return yumSingMenuVector;
	}
	
	public static Vector getInnerMenuItemsVector(ArrayList<CouponModel> arrayList, String url){
		if(arrayList == null || arrayList.size() == 0 || Utils.isNullOrEmpty(url)) return null;
		
		Vector<Vector> yumSingMenuVector = new Vector<Vector>();
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			Vector<String> v = new Vector<String>();
			v.add(arrayList.get(i).getStore() + "\n" + arrayList.get(i).getTopTitle());
			// The "/" + i suffix becomes the second segment, which getCategoryID drops. The index
			// i matches getCoupon.
			v.add(url + "/" + i);
			yumSingMenuVector.add(v);
		}

		return yumSingMenuVector;
	}
	
	public static boolean downloadUpdatedYSdb(){
		boolean result = false;
		
		try {
			byte[] data = APIHelper.getUpdatedYSdb(MainActivity.getInstance());

			if (data != null) {
				// Overwrites the database file in the app's databases directory. It returns false
				// when no data arrived or the save fails.
				String filePath = Environment.getDataDirectory() + "/data/com.ixtafen.kamobile/databases";
				result = FileUtils.saveBytesToFile(data, filePath, YSDataStorage.DEFAULT_DATABASE_NAME);
			}

		} catch (Exception e) {}

		return result;
	}
	
	public static boolean downloadAllContent(){
		String[] languagesArray = { LANG_ENGLISH, LANG_SIMPLIFIED_CHINESE, LANG_TRADITIONAL_CHINESE };
		boolean result = false;
		
		try {

			ArrayList<YumSingCategoriesModel> resultCategories;

			int countLang = languagesArray.length;
			// For each language, every category's coupons are fetched and stored locally; a
			// failure in any request aborts the remaining ones.
			for (int i = 0; i < countLang; i++) {
				// downloading categories
				resultCategories = APIHelper.getCategories(MainActivity.getInstance(), languagesArray[i], true);

				if (resultCategories != null && resultCategories.size() > 0) {
					int countCat = resultCategories.size();
					for (int j = 0; j < countCat; j++) {
						String catID = resultCategories.get(j).getId();
						APIHelper.getCoupons(MainActivity.getInstance(), languagesArray[i], catID, true);
					}
				}

			}
			
			// Set once the loops finish, even if some language returned no categories.
			result = true;

		} catch (Exception e) {}

		return result;
	}
	
	public static String getIntroCategoryID(){
		// Returns the first loaded category's id, or "" when none are loaded.
		return categoriesVector != null && categoriesVector.size() > 0 ? categoriesVector.get(0).getId() : "";
	}
}
