/*
 * Opens one read-only SQLite database, at the path ResourceManager supplies, behind a lazily
 * created singleton. processQuery runs raw SQL and hands each row to a callback as a
 * column-name-to-string map built by getValues. The callback's return value decides whether
 * iteration goes on, and the cursor is closed even when the callback throws.
 */
package com.solrivo.library.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrivo.library.controllers.ResourceManager;

import java.util.HashMap;
import java.util.Map;

public class dbHelper {
	private static dbHelper _db = null;
	private SQLiteDatabase _sqldb = null; 

	private dbHelper() throws Throwable {
		String strFile = ResourceManager.getRM().getDBFile();
		try {
			_sqldb = SQLiteDatabase.openDatabase(strFile,
		                null,
		                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (Throwable error) {
			throw error;
		}
	}
	
	/**
	 * Not synchronized. The first call opens the database. If opening throws, _db stays null, so
	 * the next call tries again.
	 */
	public static dbHelper getDB() throws Throwable {
		if (_db == null) {
			_db = new dbHelper();
		}
		return _db;
	}
	
	public interface dbHelperCallBack {
		boolean onDBResult(dbHelper _db, Cursor _c, Map<String, String> records);
	}
	
	public void processQuery(String strQuery, dbHelperCallBack _cb) {
		if  (_sqldb != null) {
			Cursor _c = _sqldb.rawQuery(strQuery, null);
			try {
				// On an empty result, moveToFirst returns false and the callback is never called.
				boolean bContinue = _c.moveToFirst();
				while (bContinue) {
					Map<String, String> records = getValues(_c);
					bContinue = _cb.onDBResult(_db, _c, records);
					if (bContinue == false) 
						break;	//  early exit
					bContinue = _c.moveToNext();
				}
			} finally {
		        _c.close();
			}
		}
	}
	

	
	//*************    helper methods      *********
	private Map<String, String> getValues(Cursor _c) {
		Map<String, String> values = new HashMap<String, String>(); 
		String[] columnNames = _c.getColumnNames();
		
		for (String n : columnNames) {
			// Every column is read as a string. If two result columns share a name, they collapse
			// into one key and the later value wins.
			values.put(n, _c.getString(_c.getColumnIndex(n)));
		}
		return values;
	}
}
