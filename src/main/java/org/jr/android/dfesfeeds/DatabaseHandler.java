/*
 * Wraps one SQLite file with three tables: key-value data, read checksums with their item id, and
 * ignored ids. Every public method opens the database, does one insert, delete or query, and
 * closes it before returning, so no handle stays open between calls.
 */
package org.jr.android.dfesfeeds;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Lasting state: named values, the checksums of read messages and the ids of ignored items. Each
 * call closes the database again, as callers keep no handler open.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	public DatabaseHandler(Context context) {
		super(context, "dfesfeeds.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE data (key TEXT PRIMARY KEY, value TEXT)");
		// The checksum is the key, so one id can have several rows, one for each version of the
		// item that was read.
		db.execSQL("CREATE TABLE read_items (checksum TEXT PRIMARY KEY, id TEXT)");
		db.execSQL("CREATE TABLE ignored_items (id TEXT PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void writeData(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		// Replaces on a key clash, so writing a key twice keeps the last value.
		getWritableDatabase().insertWithOnConflict("data", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		close();
	}

	/** The stored value, or null where nothing is stored under the key. */
	public String readData(String key) {
		Cursor c = getReadableDatabase().query("data", new String[] { "value" }, "key = ?", new String[] { key }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
			// The cursor closes before the database, in finally, so both close even when the read
			// fails.
			close();
		}
	}

	public void markRead(String id, String checksum) {
		ContentValues values = new ContentValues();
		values.put("checksum", checksum);
		values.put("id", id);
		getWritableDatabase().insertWithOnConflict("read_items", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		close();
	}

	public void setIgnored(String id, boolean ignored) {
		if (ignored) {
			ContentValues values = new ContentValues();
			values.put("id", id);
			// CONFLICT_IGNORE makes ignoring an id twice do nothing; deleting an id that is not
			// stored also does nothing.
			getWritableDatabase().insertWithOnConflict("ignored_items", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		} else {
			getWritableDatabase().delete("ignored_items", "id = ?", new String[] { id });
		}
		close();
	}

	/** Every value of one column: the read checksums or the ignored ids. */
	public Set<String> readColumn(String table, String column) {
		Set<String> values = new HashSet<String>();
		Cursor c = getReadableDatabase().query(table, new String[] { column }, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				values.add(c.getString(0));
			}
		} finally {
			c.close();
			close();
		}
		return values;
	}
}
