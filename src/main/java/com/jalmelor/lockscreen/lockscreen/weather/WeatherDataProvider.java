/*
 * Serves a single SQLite table, city, through a ContentProvider at one content URI. Every
 * operation first checks the URI against match code 1 and does nothing for any other URI.
 * Successful writes call notifyChange on that URI, which reaches cursors returned by query because
 * query registers them for that URI. WeatherDbHelper opens weather.db at version 1 and creates the
 * table on first use.
 */
package com.jalmelor.lockscreen.lockscreen.weather;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.SparseArray;

public class WeatherDataProvider extends ContentProvider {
	public final static Uri contentUri;
	private final static UriMatcher uriMatcher;
	private final static SparseArray<String> mimeTypes;
	static {
		contentUri = Uri.parse("content://com.screen.lock.theme.wallpaper.lockscreen.weather/city");
		// Unmatched URIs return 0, and mimeTypes has no entry for 0, so getType returns null for
		// them.
		uriMatcher = new UriMatcher(0);
		uriMatcher.addURI("com.screen.lock.theme.wallpaper.lockscreen.weather", "city", 1);
		mimeTypes = new SparseArray<String>();
		mimeTypes.put(1, "vnd.android.cursor.item/vnd.com.screen.lock.theme.wallpaper.lockscreen.weather.city");
	}

	private WeatherDbHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new WeatherDbHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (uriMatcher.match(uri) == 1) {
			Cursor c = db.query("city", projection, selection, selectionArgs, null, null, sortOrder);
			// Links the cursor to this URI so the notifyChange calls in insert, update and delete
			// tell its observers to re-query.
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		}
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return mimeTypes.get(uriMatcher.match(uri));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uriMatcher.match(uri) != 1) {
			return null;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = db.insert("city", null, values);
		// SQLiteDatabase.insert returns -1 when the row cannot be written, so that case is raised
		// as an exception instead of returning a URI.
		if (rowId == -1) {
			throw new SQLiteException("Insert error:"+uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// Example: row id 5 yields the content URI followed by /city/5.
		return Uri.withAppendedPath(uri, Long.toString(rowId));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (uriMatcher.match(uri) == 1) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			int cnt = db.delete("city", selection, selectionArgs);
			// Observers are notified only when at least one row was removed.
			if (cnt != 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return cnt;
		}
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
	                  String[] selectionArgs) {
		if (uriMatcher.match(uri) == 1) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			int cnt = db.update("city", values, selection, selectionArgs);
			if (cnt != 0) {
				getContext().getContentResolver().notifyChange(uri, null);
				return cnt;
			}
		}
		// Both an unmatched URI and an update that changed no rows return -1.
		return -1;
	}

	public class WeatherDbHelper extends SQLiteOpenHelper {
		/**
		 * The constructor is private, so only the enclosing provider's onCreate builds the helper.
		 */
		private WeatherDbHelper(Context context) {
			super(context, "weather.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// lastQueryTime defaults to -1, and needsUpdate and isLocal default to 0, so rows
			// inserted without these columns still satisfy the NOT NULL rules.
			String createCity = "CREATE TABLE city ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "queryId TEXT, displayName TEXT, weather TEXT, lastQueryTime INTEGER NOT NULL DEFAULT -1, "
					+ "needsUpdate INTEGER NOT NULL DEFAULT 0, isLocal INTEGER NOT NULL DEFAULT 0);";
			db.execSQL(createCity);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
