package com.ir;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selnerix.ApplicationVersion;

/**
 * The players, kept in one SQLite table, users. getAllUsers returns the columns in table order,
 * which SelectUser's row binder relies on. Values always go in as parameters.
 */
final class DbAdapter {

	private static final String DATABASE_NAME = "users.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_USERS = "users";
	private static final String[] COLUMNS = new String[]{"_id", "user_name", "level", "score",
			"guessed_letters", "difficulty", "star_count", "app_version"};

	private final Context context;
	private final DatabaseHelper helper;
	private SQLiteDatabase db;

	private static final class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_USERS + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "user_name TEXT, "
					+ "level INTEGER, "
					+ "score INTEGER, "
					+ "guessed_letters TEXT, "
					+ "difficulty INTEGER, "
					+ "star_count INTEGER, "
					+ "app_version INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// There is only the first version of the schema.
		}
	}

	DbAdapter(Context context) {
		this.context = context;
		this.helper = new DatabaseHelper(context);
	}

	void open() {
		db = helper.getWritableDatabase();
	}

	void close() {
		helper.close();
	}

	/**
	 * Every user, oldest first, with the columns in table order.
	 */
	Cursor getAllUsers() {
		return db.query(TABLE_USERS, COLUMNS, null, null, null, null, "_id");
	}

	/**
	 * The user with this row id, or null when there is none.
	 */
	User getUserObj(int rowId) {
		return readUser(db.query(TABLE_USERS, COLUMNS, "_id = ?",
				new String[]{String.valueOf(rowId)}, null, null, null));
	}

	/**
	 * The first user with this name, or null when there is none.
	 */
	User getUserObj(String name) {
		return readUser(db.query(TABLE_USERS, COLUMNS, "user_name = ?",
				new String[]{name}, null, null, "_id", "1"));
	}

	/**
	 * Adds a new player: level 1, score 0, nothing guessed, easiest difficulty, no stars.
	 */
	void insertUser(String name) {
		ContentValues values = new ContentValues();
		values.put("user_name", name);
		values.put("level", 1);
		values.put("score", 0);
		values.put("guessed_letters", "");
		values.put("difficulty", 0);
		values.put("star_count", 0);
		values.put("app_version", ApplicationVersion.getVersionCode(context));
		db.insert(TABLE_USERS, null, values);
	}

	/**
	 * Writes every field of the user to its row, found by rowId.
	 */
	void updateUser(User user) {
		ContentValues values = new ContentValues();
		values.put("user_name", user.userName);
		values.put("level", user.level);
		values.put("score", user.score);
		values.put("guessed_letters", user.guessedLetters);
		values.put("difficulty", user.difficulty);
		values.put("star_count", user.starCount);
		values.put("app_version", user.app_version);
		db.update(TABLE_USERS, values, "_id = ?", new String[]{String.valueOf(user.rowId)});
	}

	void deleteUser(int rowId) {
		db.delete(TABLE_USERS, "_id = ?", new String[]{String.valueOf(rowId)});
	}

	/**
	 * The cursor's first row as a User, or null when it has none. Closes the cursor.
	 */
	private static User readUser(Cursor cursor) {
		try {
			if (!cursor.moveToFirst()) return null;
			return new User(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3),
					cursor.getString(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7));
		} finally {
			cursor.close();
		}
	}
}
