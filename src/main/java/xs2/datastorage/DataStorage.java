package xs2.datastorage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import xs2.utils.StringUtils;

/**
 * Helper class to read / write binary data array inside SQL DataBase
 */
public class DataStorage {

	private static DataStorage instance = null;

	public static final String KEY_ROWID = "_id";
	private static final String KEY_DATA = "data";

	private static final String TAG = "DataStorage";

	private static final String DEFAULT_TABLE_NAME = "default_data";

	private static final String DEFAULT_DATABASE_NAME = "cities.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Lists every sqlite_master entry except Android's metadata table, the default table and
	 * sqlite_sequence, which SQLite keeps for AUTOINCREMENT tables.
	 */
	private static final String QUERY_GET_ALL_TABLE_NAMES = "select name from sqlite_master "
			+ "where name<>'android_metadata' " +
			"AND name<>'"+DEFAULT_TABLE_NAME+"' AND name<>'"+DEFAULT_TABLE_NAME+"' AND name<>'sqlite_sequence'";

	private final Context context;
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	// Constructor
	private DataStorage(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	/**
	 * The first call fixes the context; later calls return the same instance and ignore ctx.
	 */
	public static DataStorage getInstance(Context ctx) {
		if (instance == null) {
			instance = new DataStorage(ctx);
		}
		return instance;
	}

	// DB operations
	private void open() throws SQLiteException {

		// Each public method opens the database, does one operation and closes it in finally, so
		// db is null between calls and is only usable between open() and close().
		try {
			db = DBHelper.getWritableDatabase();
		} catch (Exception e) {
			throw new SQLiteException("OpenDatabase");
		}
	}

	// ---closes the database---
	private void close() throws SQLiteException {
		try {
			DBHelper.close();
			db = null;
		} catch (Exception e) {
			throw new SQLiteException("CloseDatabase");
		}

	}

	/**
	 * Creation of a new data table in the database. Assume that the table does
	 * not already exist.
	 * 
	 * @param tablename
	 *            - name of the new table
	 * @throws SQLiteException
	 */
	public void createTable(String tablename) throws SQLiteException,
			IllegalArgumentException {
		// Rejects null, empty and the exact lowercase name "table"; the comparison is
		// case-sensitive, so "Table" passes. The name goes unquoted into the SQL text, so it must
		// be a plain SQLite identifier.
		if (StringUtils.isNullOrEmpty(tablename)
				|| tablename.compareTo("table") == 0) {
			throw new IllegalArgumentException();
		}
		try {
			this.open();
			String queryCreate = "CREATE TABLE " + tablename
					+ " (" + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_DATA + " BLOB);";
			// Fails if the table already exists; that error is rethrown as
			// SQLiteException("CreateTable").
			db.execSQL(queryCreate);
		} catch (Exception e) {
			throw new SQLiteException("CreateTable");
		} finally {
			this.close();
		}
	}

	/**
	 * Remove an existing table from the database. This will remove all the
	 * content and the table itself.
	 * 
	 * @throws SQLiteException
	 */
	public void removeTable(String tablename) throws IllegalArgumentException,
			SQLiteException {
		if (StringUtils.isNullOrEmpty(tablename)
				|| tablename.compareTo("table") == 0) {
			throw new IllegalArgumentException();
		}
		try {
			this.open();
			// IF EXISTS makes removing an absent table a no-op instead of an error.
			String queryDrop = "DROP TABLE IF EXISTS " + tablename;
			db.execSQL(queryDrop);
		} catch (Exception e) {
			throw new SQLiteException("RemoveTable");
		} finally {
			this.close();
		}
	}

	/**
	 * Get all tables present in the database
	 * 
	 * @return Array of table names, as String[]
	 * @throws SQLiteException
	 */
	public String[] getAllTables() throws SQLiteException {
		String[] strTables = null;
		Cursor cur = null;
		try {
			this.open();
			cur = db.rawQuery(QUERY_GET_ALL_TABLE_NAMES, null);
			int size = cur.getCount();
			strTables = new String[size];
			int i = 0;
			if (cur.moveToFirst()) {
				do {
					strTables[i++] = cur.getString(0);
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			throw new SQLiteException("GetAllTables");
		} finally {
			if (cur != null)
				cur.close();
			this.close();
		}
		return strTables;
	}

	public boolean getTable(String tableName, boolean createIfNecessary)
			throws SQLiteException {
		if (StringUtils.isNullOrEmpty(tableName)
				|| tableName.compareTo("table") == 0) {
			throw new IllegalArgumentException();
		}
		Cursor cur = null;
		try {
			this.open();
			// A query on a table that does not exist throws SQLiteException, which is swallowed so
			// cur stays null.
			cur = db.query(tableName, new String[] { KEY_ROWID, KEY_DATA }, null, null,
					null, null, null);
		} catch (SQLiteException e) {
			// Table is not found, create a new one
		} finally {
			if (cur != null) {
				cur.close();
			}
			this.close();
		}
		try {
			// cur is null only when the query above threw, which is how a missing table is
			// detected; a non-null cursor was already closed in the finally block.
			if (cur == null && createIfNecessary == true) {
				this.createTable(tableName);
			} else {
				return cur != null;
			}
		} catch (Exception e) {
			throw new SQLiteException("GetTable");
		}
		return true;
	}

	/**
	 * Read the current table data size, in bytes
	 * 
	 * @return long data - current stored in the table
	 * @throws SQLiteException
	 */
	public long getTableSize(String tablename) throws SQLiteException,
			IllegalArgumentException {
		if (StringUtils.isNullOrEmpty(tablename)
				|| tablename.compareTo("table") == 0) {
			throw new IllegalArgumentException();
		}
		
		Cursor cur = null;
		try {
			long size = 0;
			int targetIndex = 0;
			
			this.open();
			cur = db.query(tablename, new String[] { KEY_ROWID, KEY_DATA }, null, null, null, null, null);
			targetIndex = cur.getColumnIndex(KEY_DATA);
			if (cur.moveToFirst()) {
				do{
					byte[] data = cur.getBlob(targetIndex);
					// Sums the blob length of every row; rows of 10 and 250 bytes give 260.
					if (data != null) {
						size+=data.length; // Retrieve the array size
					}
				}while(cur.moveToNext());
			}
			return size;
		} catch (Exception e) {
			throw new SQLiteException("GetTableCount");
		} finally {
			if (cur != null) {
				cur.close();
			}
			this.close();
		}
	}

	/**
	 * Return the current number of records on a provided table
	 * 
	 * @param tablename
	 * @return Number of records in the table
	 * @throws SQLiteException
	 *             Failure in query/add/remove data in the table
	 * @throws IllegalArgumentException
	 *             Table name not valid
	 */
	public int getTableCount(String tablename) throws SQLiteException,
			IllegalArgumentException {
		if (StringUtils.isNullOrEmpty(tablename)
				|| tablename.compareTo("table") == 0) {
			throw new IllegalArgumentException();
		}
		Cursor cur = null;
		try {
			this.open();
			cur = db.query(tablename, new String[] { KEY_ROWID, KEY_DATA }, null, null,
					null, null, null);
			// Counts rows, not bytes; getTableSize gives the byte total.
			return cur.getCount();
		} catch (Exception e) {
			throw new SQLiteException("GetTableCount");
		} finally {
			if (cur != null) {
				cur.close();
			}
			this.close();
		}
	}

	/**
	 * Write a new record inside the Database table
	 * 
	 * @param tablename
	 *            - String name of the wanted table
	 * @param data
	 *            - Data binary array that will be stored
	 * @return rowID - id of the stored record
	 * @throws SQLiteException
	 *             - Error while trying to create/open a table
	 */
	public long insertRecord(String tablename, byte[] data)
			throws SQLiteException, IllegalArgumentException {
		if (StringUtils.isNullOrEmpty(tablename)
				|| tablename.compareTo("table") == 0) {
			throw new IllegalArgumentException();
		}
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_DATA, data);
			this.open();
			// db.insert reports a failed insert by returning -1 rather than throwing, so callers
			// must check the returned row id.
			return db.insert(tablename, null, initialValues);
		} catch (Exception e) {
			throw new SQLiteException("InsertRecord");
		} finally {
			this.close();
		}
	}

	/**
	 * Delete a selected record from the provided table.
	 * 
	 * @param tablename
	 *            - Table name
	 * @param rowId
	 *            - Record ID
	 * @throws SQLException
	 *             Error while trying to open the database
	 */
	public boolean deleteRecord(String tablename, long rowId)
			throws SQLiteException, IllegalArgumentException {
		if (StringUtils.isNullOrEmpty(tablename)
				|| tablename.compareTo("table") == 0) {
			throw new IllegalArgumentException();
		}
		try {
			this.open();
			// rowId is a long, so the concatenated WHERE clause is a plain number, e.g. "_id=42".
			int result = db.delete(tablename, KEY_ROWID + "=" + rowId, null);
			if (result > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			throw new SQLException("DeleteRecord");
		} finally {
			this.close();
		}
	}

	/**
	 * Query a specific record from the provided table.
	 * 
	 * @param tablename
	 *            - name of the table
	 * @param rowId
	 *            - id of the wanted record
	 * @return byte[] data - array of the data quired
	 * @throws SQLiteException
	 *             SQL Exception
	 * @throws ArrayIndexOutOfBoundsException
	 *             Invalid row id
	 * @throws IllegalArgumentException
	 *             Table name is not valid
	 */
	public byte[] getRecord(String tablename, long rowId)
			throws SQLiteException, ArrayIndexOutOfBoundsException, IllegalArgumentException {
		if (StringUtils.isNullOrEmpty(tablename)
				|| tablename.compareTo("table") == 0) {
			throw new IllegalArgumentException();
		}
		Cursor mCursor = null;
		try {
			this.open();
			mCursor = db.query(false, tablename, new String[] { KEY_DATA },
					KEY_ROWID + "=" + rowId, null, null, null, null, null);
			if (mCursor != null) {
				// An unknown row id throws here, but the catch below replaces it, so callers
				// receive SQLiteException("GetRecord") for this and every other failure.
				if(mCursor.getCount() < 1)
					throw new SQLiteException("INVALID_RECORD_ID_MESSAGE");
				mCursor.moveToFirst();
				return mCursor.getBlob(0);
			} else {
				throw new SQLiteException("getRecord");
			}
		} catch (Exception e) {
			throw new SQLiteException("GetRecord");
		} finally {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
			this.close();
		}
	}

	public boolean updateRecord(String tablename, long rowId, byte[] data)
			throws SQLiteException, IllegalArgumentException {
		if (StringUtils.isNullOrEmpty(tablename)
				|| tablename.compareTo("table") == 0) {
			throw new IllegalArgumentException();
		}
		boolean result;
		try {
			ContentValues args = new ContentValues();
			args.put(KEY_DATA, data);
			this.open();
			int countrowChanged = db.update(tablename, args, KEY_ROWID + "="
					+ rowId, null);
			result = countrowChanged > 0;
		} catch (Exception e) {
			throw new SQLiteException("UpdateRecord");
		} finally {
			this.close();
		}
		// Checked after close() and outside the try, so a missing row surfaces as
		// SQLException("RecordID not found") instead of being rewrapped by the catch above; a true
		// return always means at least one row changed.
		if (result == false) {
			throw new SQLException("RecordID not found");
		}
		return result;
	}

	/**
	 * Maximum database size minus one page size.
	 * 
	 * @throws SQLiteException
	 */
	public long getAvailableSize() throws SQLiteException {
		try {
			this.open();
			// Leaves one page of headroom below the size limit; for example a 1,073,741,824-byte
			// maximum with 4,096-byte pages gives 1,073,737,728.
			return db.getMaximumSize() - db.getPageSize();
		} catch (Exception e) {
			throw new SQLiteException("GetAvailableSize");
		} finally {
			this.close();
		}
	}

	public static int getDatabaseVersion() {
		return DATABASE_VERSION;
	}

	/**
	 * Method used to check that the table of a given name exist
	 * 
	 * @param tableName
	 *            Table name wanted
	 * @return boolean Table is present
	 */
	private boolean checkTable(String tableName) throws SQLiteException,
			IllegalArgumentException {
		if (StringUtils.isNullOrEmpty(tableName)
				|| tableName.compareTo("table") == 0) {
			throw new IllegalArgumentException();
		}
		Cursor cur = null;
		try {
			this.open();
			cur = db.query(tableName, new String[] { KEY_ROWID, KEY_DATA }, null, null,
					null, null, null);			
		} catch (SQLiteException e) {
			// Table is not found
		} finally {
			this.close();
		}
		// Cursor stays null when the table could not be queried
		if (cur != null) {
			return true;
		}
		return false;
	}

	/**
	 * Class to allow creation of a new SQLiteOpenHelper to access and create
	 * custom table
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DEFAULT_DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Main table creation
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			// Runs only when the database file is first created; tables added later with
			// createTable are not created here.
			String queryCreate = "CREATE TABLE " + DEFAULT_TABLE_NAME
					+ " (" + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_DATA + " BLOB);";
			db.execSQL(queryCreate);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS cities");
			onCreate(db);
		}
	}
}
