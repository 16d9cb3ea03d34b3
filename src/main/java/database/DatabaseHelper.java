/*
 * Opens the app's SQLite messages database through the framework's open helper, which calls
 * onCreate the first time the file is opened and onUpgrade when the stored version differs from
 * the one passed here. onUpgrade drops and then reuses onCreate, so both paths end with the same
 * three tables.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	public DatabaseHelper(Context context) {
		// Any version change drops the three message tables and recreates them empty.
		super(context, "Messages.db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// One table per language, each holding the fetched messages in arrival order.
		for (String table : new String[] { "Arabic", "French", "English" }) {
			// The _id column, as INTEGER PRIMARY KEY, aliases the rowid, so a row inserted without
			// an id gets the next number. IF NOT EXISTS keeps a repeated call harmless.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " " +
					"(_id INTEGER PRIMARY KEY," +
					"title TEXT," +
					"body TEXT," +
					"url TEXT)");
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS Arabic");
		db.execSQL("DROP TABLE IF EXISTS French");
		db.execSQL("DROP TABLE IF EXISTS English");
		onCreate(db);
	}
	
}
