/*
 * Opens the Islam-data.db SQLite file at schema version 4 and creates one Posts table. Any version
 * change, upward or downward, drops Posts and recreates it empty, so stored posts are discarded
 * rather than migrated.
 */
package app.prayer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IslamDatabaseHelper extends SQLiteOpenHelper {
	
	public IslamDatabaseHelper(Context context) {
		super(context, "Islam-data.db", null, 4);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS Posts " +
				"(_id INTEGER PRIMARY KEY," +
				"title TEXT," +
				"body TEXT," +
				"lang TEXT," +
				"id INTEGER," +
				"ver INTEGER," +
				"date TEXT," +
				"media TEXT," +
				"type TEXT)");
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS lets this run even when Posts was never created.
		db.execSQL("DROP TABLE IF EXISTS Posts");
		onCreate(db);
	}
	
}
