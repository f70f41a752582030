/*
 * Stores test records in a single SQLite table named test_log and reads or writes one record by
 * id. The helper creates the table the first time the database is opened, and on any version
 * change it drops and recreates the table. findTestLog maps a row onto a TestLog, and
 * updateTestLog uses that lookup to choose between insert and update.
 */
package com.dramebex.sg_lite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes onUpgrade run, which discards every stored log.
	 */
	private static final int DATABASE_VERSION = 8;
	private static final String TABLE = "test_log";
	/**
	 * findTestLog reads columns by index 0 to 5 in exactly this order.
	 */
	private static final String[] COLS = new String[]{
		"id","result1","result2","test_date1","test_date2","mark"};

	DatabaseHelper(Context context) {
		super(context, "it_passport.db", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(@NonNull SQLiteDatabase db) {
		if (db == null) {
			return;
		}
		Log.v("it_passport.db", "call onCeate");

		db.beginTransaction();
		try {
			db.execSQL("CREATE TABLE [test_log] ("
			+ "[id] INTEGER,"
			+ "[result1] INTEGER,"
			+ "[result2] INTEGER,"
			+ "[test_date1] DATETIME,"
			+ "[test_date2] DATETIME,"
			+ "[mark] BOOLEAN)");
			// Marks the create for commit; if execSQL throws first, endTransaction in the finally
			// block rolls it back.
			db.setTransactionSuccessful();
			Log.v("it_passport.db", "CREATE TABLE [test_log] ("
			+ "[id] INTEGER,"
			+ "[result1] INTEGER,"
			+ "[result2] INTEGER,"
			+ "[test_date1] DATETIME,"
			+ "[test_date2] DATETIME,"
			+ "[mark] BOOLEAN)");
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(@NonNull SQLiteDatabase db, int oldVersion, int newVersion) {
		if (db == null) {
			return;
		}
		db.execSQL("drop table if exists "+TABLE);
		onCreate(db);
		Log.v("it_passport.db", "drop table if exists "+TABLE);
	}

	@Nullable
	TestLog findTestLog(@Nullable SQLiteDatabase db, int id) {
		if (db == null) {
			return null;
		}
		final String where = "id = ?";
		String params[] = new String[]{
			String.valueOf(id)
		};

		try {
			Cursor c = db.query(TABLE, COLS, where, params, null, null, null);
			c.moveToFirst();
			TestLog res = null;
			// Each row overwrites res, so the result is null when nothing matches, and with
			// duplicate ids the last row read wins.
			for (int i = 0; i < c.getCount(); i++) {
				res = new TestLog();
				res.id = c.getInt(0);
				res.result1 = c.getInt(1);
				res.result2 = c.getInt(2);
				res.test_date1 = c.getString(3);
				res.test_date2 = c.getString(4);
				// mark is stored as 1 or 0, so any positive value reads back as true.
				res.mark = c.getInt(5) > 0;
				c.moveToNext();
			}
			c.close();
			return res;
		} catch (IllegalStateException e) {
			return null;
		}
	}

	void updateTestLog(@Nullable SQLiteDatabase db, TestLog log) {
		if (db == null) {
			return;
		}
		try {
			TestLog old_log = null;
			// Only a positive id is looked up, so an id of 0 or less always inserts a new row.
			if (log.id > 0) {
				old_log = findTestLog(db, log.id);
			}

			ContentValues values = new ContentValues();
			values.put("id", log.id);
			values.put("result1", log.result1);
			values.put("result2", log.result2);
			values.put("test_date1", log.test_date1);
			values.put("test_date2", log.test_date2);
			values.put("mark", log.mark);	// putBoolean() does not exist

			// Example: id 7 already stored updates row 7; id 7 not found, or a lookup that
			// returned null, inserts a new row. An IllegalStateException is caught and nothing is
			// written.
			if (old_log == null) {
				db.insert(TABLE, null, values);
			} else {
				db.update(TABLE, values, "id = "+log.id, null);
			}
		} catch (IllegalStateException e) {
		}
	}
}
