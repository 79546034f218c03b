package xs2.datastorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.ixtafen.kamobile.model.CouponModel;
import com.ixtafen.kamobile.model.YumSingCategoriesModel;
import com.ixtafen.kamobile.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xs2.utils.StringUtils;

public class YSDataStorage {
	
	public static final String DEFAULT_DATABASE_NAME = "ysdata.db";
	private static final int DATABASE_VERSION = 1;
	
	public static final String KEY_ROWID = "_id";
	private static final String KEY_DATA = "data";
	
	private static final String KEY_LANGUAGE_ID = "lang";

	private static final String TAG = "YSDataStorage";
	private static final String QUERY_GET_ALL_TABLE_NAMES = "select name from sqlite_master "
		+ "where name<>'android_metadata' " +
		"AND name<>'default_data' AND name<>'default_data' AND name<>'sqlite_sequence'";
																			
	private static final String COUPON_TABLE_NAME = "coupon_data";
	private static final String CATEGORIES_TABLE_NAME = "categories_data";
	public static final String KEY_CATEGORY_ID = "catid";
	
	private static YSDataStorage instance = null;
	private final Context context;
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;
	
	// Constructor
	private YSDataStorage(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}
	
	/**
	 * The first call fixes the context; later calls return the same instance and ignore ctx.
	 */
	public static YSDataStorage getInstance(Context ctx) {
		if (instance == null) {
			instance = new YSDataStorage(ctx);
		}
		return instance;
	}
	
	/////////////////////////////////////////////////////////////
	//								DB operations
	///////////////////////////////////////////////////////////// 
	private void open() throws SQLiteException {
		try {
			db = DBHelper.getWritableDatabase();
		} catch (Exception e) {
			throw new SQLiteException("OpenDatabase");
		}
	}
	
	/**
	 * Unlike open(), failures here are swallowed, so a finally block never replaces the method's
	 * own result or exception.
	 */
	private void close() {
		try {
		    DBHelper.close();
		    db = null;
		} catch (Exception e) {
			// close operation failed
		}
	}
	
	/////////////////////////////////////////////////////////////
	//								YumSing Specific methods
	///////////////////////////////////////////////////////////// 
	/**
	 * Insert JSON data of the coupon by its category 
	 * 
	 * @param catid
	 *            Category ID
	 * @param jsonData
	 *            Coupon JSON data
	 * @return long Actual row Id
	 * 
	 * @throws SQLiteException
	 *             Failed to open database
	 * @throws IllegalArgumentException
	 *             JSON data or language is empty.
	 */
	public long insertCouponJson(int catid, String jsonData, String lang) throws SQLiteException, IllegalArgumentException {
		if (Utils.isNullOrEmpty(jsonData)
				|| Utils.isNullOrEmpty(lang)) {
			throw new IllegalArgumentException("insertCouponJson");
		}
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_CATEGORY_ID, catid);
			// getBytes uses the platform default charset, the same one new String(byte[]) uses
			// when reading, so encoding and decoding match.
			initialValues.put(KEY_DATA, jsonData.getBytes());
			initialValues.put(KEY_LANGUAGE_ID, lang);
			this.open();
			return db.insert(COUPON_TABLE_NAME, null, initialValues);
		} catch (Exception e) {
			throw new SQLiteException("insertCouponJson");
		} finally {
			this.close();
		}
	}
	
	/**
	 * Insert JSON data of the category
	 * 
	 * @param jsonData
	 *            Category List JSON data
	 * @param lang
	 *            Language string
	 * @return long Actual row Id
	 * 
	 * @throws SQLiteException
	 *             Failed to open database
	 * @throws IllegalArgumentException
	 *             JSON data is empty.
	 */
	public long insertCategoryJson(String jsonData, String lang) throws SQLiteException, IllegalArgumentException{
		if (Utils.isNullOrEmpty(jsonData)){
			throw new IllegalArgumentException("insertCategoryJson");
		}
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_DATA, jsonData.getBytes());
			// lang is not checked; a null lang is stored as NULL, which no LIKE pattern matches,
			// so getCategoriesArray and deleteCategory never see that row.
			initialValues.put(KEY_LANGUAGE_ID, lang);
			this.open();
			return db.insert(CATEGORIES_TABLE_NAME, null, initialValues);
		} catch (Exception e) {
			throw new SQLiteException("insertCategoryJson");
		} finally {
			this.close();
		}
	}
	
	/**
	 * Delete the category of a provided language, except the row that is kept
	 * 
	 * @param language
	 *             Language ID
	 * @param keepRowID
	 *             Row ID that stays
	 * @return boolean Removal success
	 * 
	 * @throws SQLiteException
	 *             Failed to open database
	 */
	public boolean deleteCategory(String language, long keepRowID) throws SQLiteException{
		boolean result = false;
		// A null or empty language returns false without opening the database.
		if (!StringUtils.isNullOrEmpty(language)) {
			try {
				// Any database error, including a failed open, is caught below and the method
				// returns false.
				this.open();
				String where = KEY_LANGUAGE_ID+" LIKE ? AND "+KEY_ROWID+" != ?";
				// The surrounding % makes this a substring match: "en" also deletes rows stored as
				// "en_GB". Any % or _ inside language acts as a wildcard too.
				int resultsql = db.delete(CATEGORIES_TABLE_NAME, where, new String[] { "%" + language + "%", String.valueOf(keepRowID) });
				if (resultsql > 0) {
					result = true;
				} else {
					result = false;
				}
			} catch (Exception e) {
			} finally {
				this.close();
			}
		}
		return result;
	}
	
	public boolean resetTables() throws SQLiteException{
		boolean resultcat = false;
		boolean resultcou = false;
		try {
			this.open();
			int resultsql = db.delete(CATEGORIES_TABLE_NAME, null, null);
			if (resultsql > 0) {
				resultcat = true;
			} else {
				resultcat = false;
			}
			resultsql = db.delete(COUPON_TABLE_NAME, null, null);
			if (resultsql > 0) {
				resultcou = true;
			} else {
				resultcou = false;
			}
		} catch (Exception e) {
		} finally {
			this.close();
		}
		// True only when both deletes removed at least one row, so clearing an already-empty table
		// yields false; caught errors also yield false.
		return (resultcat&&resultcou)?true:false;
	}
	
	/**
	 * Delete the coupons of a category for a provided language, except the row that is kept
	 * 
	 * @param catid
	 *            Category ID
	 * @param keepRowID
	 *            Row ID that stays
	 * @return boolean Removal success
	 * 
	 * @throws SQLiteException
	 *             Failed to open database
	 */
	public boolean deleteCoupons(int catid, String language, long keepRowID) throws SQLiteException{
		boolean result = false;
		try {
			this.open();
			String where = KEY_CATEGORY_ID+"= "+catid+" AND "+KEY_LANGUAGE_ID+" LIKE ? AND "+KEY_ROWID+" != ?";
			// language is not checked here; a null value builds the pattern "%null%". catid is an
			// int, so concatenating it gives a plain number.
			int resultsql = db.delete(COUPON_TABLE_NAME, where, new String[] { "%" + language + "%", String.valueOf(keepRowID) });
			if (resultsql > 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
		} finally {
			this.close();
		}
		return result;
	}

	/**
	 * Query the coupons stored for the provided category and language.
	 * 
	 * @param catID
	 *            - category ID
	 * @param language
	 *            - language ID
	 * @return list of coupons, or null when none is stored or reading fails
	 */
	public ArrayList<CouponModel> getCouponsArray(long catID , String language) {
		Cursor mCursor = null;
		try {
			this.open();
			mCursor = db.query(false, COUPON_TABLE_NAME, new String[] { KEY_DATA },
					KEY_CATEGORY_ID + "=" + catID+" AND "+KEY_LANGUAGE_ID +" LIKE ?",
					new String[] { "%" + language + "%" }, null, null, null, null);
			if (mCursor != null) {
				if(mCursor.getCount() < 1){
					return null;
				}
					
				// Retrieve the byte array and convert it as a JSON object
				ArrayList<CouponModel> couponsList = new ArrayList<CouponModel>();
				
				mCursor.moveToFirst();
				// Only the first matching row is read; with no ORDER BY, which of several matches
				// comes first is up to SQLite.
				byte[] dataByte = mCursor.getBlob(0);
				String data = new String(dataByte);

				// The blob must hold a JSON object with a "records" array, one CouponModel per
				// element. An empty array gives an empty list, while no row, bad JSON or any other
				// error gives null.
				JSONObject couponsJSON = new JSONObject(data);
				JSONArray listArray = couponsJSON.getJSONArray("records");

				int count = listArray.length();

				for (int count_i = 0; count_i < count; count_i++) {
					JSONObject couponJSON = listArray.getJSONObject(count_i);
					CouponModel coupon = new CouponModel(couponJSON);
					couponsList.add(coupon);
				}
				return couponsList;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
			this.close();
		}
	}

	
	/**
	 * Query all categories stored for the provided language.
	 * 
	 * @return ArrayList<YumSingCategoriesModel> categories - array of the categories
	 */
	public ArrayList<YumSingCategoriesModel> getCategoriesArray(String language) {
		Cursor mCursor = null;
		if (StringUtils.isNullOrEmpty(language)){
			return null;
		}
		byte[] dataByte;
		try {
			this.open();
			mCursor = db.query(false, CATEGORIES_TABLE_NAME, new String[] { KEY_DATA },
					KEY_LANGUAGE_ID +" LIKE ?", new String[] { "%" + language + "%" }, null, null, null, null);
			if (mCursor != null && mCursor.getCount() >=1) {
				mCursor.moveToFirst();
				// The blob is taken out before finally closes the cursor and database, so the
				// parsing below runs with the database closed.
				dataByte = mCursor.getBlob(0);
			} else {
				// Array is empty
				return null;
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
			this.close();
		}
		String data = new String(dataByte);
		
		JSONObject itemsJSON;
		try {
			itemsJSON = new JSONObject(data);
			
			ArrayList<YumSingCategoriesModel> list = new ArrayList<YumSingCategoriesModel>();
			JSONArray listArray = itemsJSON.getJSONArray("records");

			int count = listArray.length();
			
			for (int t = 0; t < count; t++) {
				JSONObject listItemJSON = listArray.getJSONObject(t);
				YumSingCategoriesModel category = new YumSingCategoriesModel(listItemJSON);
				list.add(category);
			}
			return list;
		} catch (JSONException e) {
			return null;
		}
	}
	
	/////////////////////////////////////////////////////////////
	//								DataBase creation helper
	///////////////////////////////////////////////////////////// 
	/**
	 * Class to allow creation of a new SQLiteOpenHelper
	 * to access categories tables
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// Given local version is "1"
			super(context, DEFAULT_DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				String queryCreateCategories = "CREATE TABLE " + CATEGORIES_TABLE_NAME + " ("
													+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
													+ KEY_DATA + " BLOB,"
													+ KEY_LANGUAGE_ID +" TEXT" + ");";   
				db.execSQL(queryCreateCategories);
				
				String queryCreateCoupons = "CREATE TABLE " + COUPON_TABLE_NAME + " ("
						+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ KEY_DATA + " BLOB,"
						+ KEY_CATEGORY_ID + " INTEGER,"
						+ KEY_LANGUAGE_ID +" TEXT" + ");";   
				db.execSQL(queryCreateCoupons);
				
			} catch (Throwable e) {}
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Both tables are dropped before onCreate recreates them, so an upgrade discards all
			// stored coupons and categories.
			db.execSQL("DROP TABLE IF EXISTS "+CATEGORIES_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS "+COUPON_TABLE_NAME);
			onCreate(db);
		}
	}
	
	public void updateDataBase(){
		// Copy the writable database from assets
		try {
			// Any failure, including a missing asset, is ignored here.
			copyDataBase();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Copies your database from  /assets
	 * to the newly created empty database
	 * */
	private void copyDataBase() throws IOException {
		File f = new File(Environment.getDataDirectory()+"/data/com.ixtafen.kamobile/databases/"+DEFAULT_DATABASE_NAME);
		boolean result = f.exists();
		// Copies only when no file exists at this path, so an existing database is never
		// overwritten.
		if(!result){
			// Create the empty database file
			f.createNewFile();
						
			OutputStream myOutput = null;
			InputStream myInput = null;
			try {
				//Open your local db as the output stream
				myOutput = new FileOutputStream(Environment.getDataDirectory()+"/data/com.ixtafen.kamobile/databases/"+DEFAULT_DATABASE_NAME);

				//Open your local db as the input stream
				myInput = context.getAssets().open("yumsing/"+DEFAULT_DATABASE_NAME);

				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at end of stream, which ends the loop; each pass writes only the
				// bytes actually read.
				while ((length = myInput.read(buffer))>0) {
					myOutput.write(buffer, 0, length);
				}
				myOutput.flush();
				result = true;
			} finally {
				//Close the streams
				if (myInput != null) {
					myInput.close();
				}
				if (myOutput != null) {
					myOutput.close();
				}
				// A failed copy leaves no empty file, so the next call copies again.
				if (!result) {
					f.delete();
				}
			}
		} 
	}
}
