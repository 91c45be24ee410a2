/*
 * A single SQLiteOpenHelper per application context stores recs in three tables. recs holds the
 * server's list, one row per rec, with the full JSON kept for rebuilding RecInfo. history has one
 * row per package and rec_from, with flag columns i, j, e and h that default to 0. sends gets one
 * row each time a package is sent, stamped with the day. saveRecs replaces the list, queryRecs
 * filters it by a history flag, and most methods are synchronized on the one instance, so reads
 * and writes happen one at a time.
 */
package com.cymemex.rec.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cymemex.rec.util.Logger;
import com.cymemex.rec.util.RecInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 推荐的本地存储：推荐列表、每个包在各推荐位的历史标记（i、j、e、h）与每天的推送记录
 */
public class DbManager extends SQLiteOpenHelper {
	private static DbManager instance;
	public final Context context;

	private DbManager(Context context) {
		super(context, "cymemex_rec.db", null, 1);
		this.context = context;
	}

	/** One store per application. */
	public static synchronized DbManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A new application context replaces the instance, so the store always belongs to the
		// current one.
		if (instance == null || instance.context != app) {
			instance = new DbManager(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The full JSON is kept, so readRecs can rebuild each RecInfo from a single column.
		db.execSQL("CREATE TABLE recs (app_id INTEGER, package TEXT, json TEXT)");
		db.execSQL("CREATE TABLE history (app_id INTEGER DEFAULT 0, package TEXT, active_type INTEGER,"
				+ " rec_from TEXT, i INTEGER DEFAULT 0, j INTEGER DEFAULT 0, e INTEGER DEFAULT 0,"
				+ " h INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE sends (app_id INTEGER, package TEXT, active_type INTEGER,"
				+ " rec_from TEXT, day TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Replaces the stored recs with the server's list. */
	public synchronized void saveRecs(JSONArray recs) throws JSONException {
		SQLiteDatabase db = getWritableDatabase();
		// The delete and all the inserts take effect together. If getJSONObject throws, the
		// transaction ends without being marked successful, and the previous recs stay.
		db.beginTransaction();
		try {
			db.delete("recs", null, null);
			for (int i = 0; i < recs.length(); i++) {
				JSONObject rec = recs.getJSONObject(i);
				ContentValues values = new ContentValues();
				// A rec without appId is stored with 0, and one without appPackage with "".
				values.put("app_id", rec.optInt("appId"));
				values.put("package", rec.optString("appPackage"));
				values.put("json", rec.toString());
				db.insert("recs", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public List getAllRecs() {
		return readRecs("SELECT json FROM recs");
	}

	/** The recs whose package carries no mark in the column mark ("i", "j", "e" or "h"). */
	public List queryRecs(String mark) {
		// mark is pasted into the SQL and must be one of the history flag columns. For example,
		// queryRecs("i") leaves out any rec whose package has i > 0 in any rec_from row.
		return readRecs("SELECT json FROM recs WHERE package NOT IN (SELECT package FROM history WHERE "
				+ mark + " > 0)");
	}

	private synchronized List readRecs(String sql) {
		List<RecInfo> recs = new ArrayList<RecInfo>();
		Cursor cursor = getReadableDatabase().rawQuery(sql, null);
		try {
			// The first row that fails to parse ends the loop; the recs read before it are still
			// returned.
			while (cursor.moveToNext()) {
				recs.add(new RecInfo(new JSONObject(cursor.getString(0))));
			}
		} catch (JSONException e) {
			Logger.logError("DbManager", "bad rec: " + e);
		} finally {
			cursor.close();
		}
		return recs;
	}

	private static String today() {
		// The date in local time, which sends.day is compared with as text, so a new day starts at
		// local midnight.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** The packages sent (shown) today. */
	public synchronized List getTodaySentPkgs() {
		List<String> pkgs = new ArrayList<String>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT DISTINCT package FROM sends WHERE day = ?", new String[] { today() });
		while (cursor.moveToNext()) {
			pkgs.add(cursor.getString(0));
		}
		cursor.close();
		return pkgs;
	}

	public synchronized void recordSend(int appId, int activeType, String appPackage, String recFrom) {
		ContentValues values = new ContentValues();
		values.put("app_id", appId);
		values.put("package", appPackage);
		values.put("active_type", activeType);
		values.put("rec_from", recFrom);
		values.put("day", today());
		getWritableDatabase().insert("sends", null, values);
	}

	public synchronized void addHistoryIfAbsent(int appId, String appPackage, String recFrom) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT 1 FROM history WHERE package = ? AND rec_from = ?",
				new String[] { appPackage, recFrom });
		// Presence is checked by package and rec_from together. A new row keeps 0 in every flag
		// and has no active_type.
		boolean absent = !cursor.moveToNext();
		cursor.close();
		if (absent) {
			ContentValues values = new ContentValues();
			values.put("app_id", appId);
			values.put("package", appPackage);
			values.put("rec_from", recFrom);
			getWritableDatabase().insert("history", null, values);
		}
	}

	/** Sets column of the package's history at recFrom to value, adding the history if absent. */
	public synchronized void updateHistory(String appPackage, int activeType, String recFrom,
			String column, long value) {
		ContentValues values = new ContentValues();
		values.put("active_type", activeType);
		values.put(column, value);
		String[] args = new String[] { appPackage, recFrom };
		// update returns the number of rows changed; 0 means no row exists yet. The same values,
		// with package and rec_from added, are then inserted. For example, updateHistory("p", 1,
		// "banner", "i", 1) on an empty table inserts p/banner with i=1 and active_type 1.
		if (getWritableDatabase().update("history", values, "package = ? AND rec_from = ?", args) == 0) {
			values.put("package", appPackage);
			values.put("rec_from", recFrom);
			getWritableDatabase().insert("history", null, values);
		}
	}

	public synchronized void clearHistory() {
		getWritableDatabase().delete("history", null, null);
	}

	public synchronized void deleteHistory(String appPackage) {
		// Removes the package's rows for every rec_from.
		getWritableDatabase().delete("history", "package = ?", new String[] { appPackage });
	}
}
