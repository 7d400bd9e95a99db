/*
 * Stores push notifications in a SQLite table and reads them back as ApnData. Each public method
 * opens the database through the helper, runs one insert, query or delete, and closes the helper
 * before returning, so no connection stays open between calls. Rows are mapped by position in the
 * order of COLUMNS.
 */
package cn.jalmetia.eight.database;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.jalmetia.eight.bean.ApnData;

public class ApnDaoUtil {

	private static final String TABLE = "apn";
	private static final String[] COLUMNS = { "id", "title", "content", "time" };

	private ApnDbHelper helper;

	public ApnDaoUtil(Context context) {
		// The helper holds the application context, not the caller's, so it never keeps a
		// receiver's or a screen's context.
		helper = new ApnDbHelper(context.getApplicationContext());
	}

	// 最新的在前
	public List<ApnData> getAllData() {
		List<ApnData> list = new ArrayList<ApnData>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE, COLUMNS,
				null, null, null, null, "id DESC");
		try {
			while (cursor.moveToNext()) {
				list.add(toApnData(cursor));
			}
		} finally {
			cursor.close();
			// In finally, so the cursor and the database are released even when reading a row
			// throws.
			helper.close();
		}
		return list;
	}

	public ApnData getApnDataById(String id) {
		Cursor cursor = helper.getReadableDatabase().query(TABLE, COLUMNS,
				"id = ?", new String[] { id }, null, null, null);
		try {
			// Null when no row has that id.
			return cursor.moveToFirst() ? toApnData(cursor) : null;
		} finally {
			cursor.close();
			helper.close();
		}
	}

	public void deleteApnById(String id) {
		helper.getWritableDatabase().delete(TABLE, "id = ?",
				new String[] { id });
		helper.close();
	}

	public void insertApn(String title, String content, String time) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("content", content);
		values.put("time", time);
		// The id is left out so AUTOINCREMENT assigns a higher value, which is why id DESC puts
		// newer rows first.
		helper.getWritableDatabase().insert(TABLE, null, values);
		helper.close();
	}

	private ApnData toApnData(Cursor cursor) {
		ApnData data = new ApnData();
		// Index 0 is id in COLUMNS. The integer key becomes text here, and getApnDataById and
		// deleteApnById take that text back as their argument.
		data.setId(String.valueOf(cursor.getLong(0)));
		data.setTitle(cursor.getString(1));
		data.setContent(cursor.getString(2));
		data.setTime(cursor.getString(3));
		return data;
	}

	private static class ApnDbHelper extends SQLiteOpenHelper {

		ApnDbHelper(Context context) {
			super(context, "apn.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE
					+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, content TEXT, time TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and every stored push with it.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}
