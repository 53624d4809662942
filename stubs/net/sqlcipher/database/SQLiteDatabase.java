/*
 * Stand-in for SQLCipher's database (net.sqlcipher.database): its native library is built for
 * Android devices and can't load on the JVM. Each call goes to Android's own SQLiteDatabase, so the
 * file is not encrypted and the password goes unused.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import java.io.File;

public class SQLiteDatabase {
	private final android.database.sqlite.SQLiteDatabase db;

	private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Does nothing in this stub, whereas SQLCipher's loadLibs loads its native libraries, which
	 * must happen before any database is opened.
	 */
	public static void loadLibs(Context context) {
	}

	public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
		return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory));
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public boolean isOpen() {
		return db.isOpen();
	}

	public void close() {
		db.close();
	}
}
