/*
 * Lists stored players from the database and starts the quiz for the one picked, or for the name
 * typed in the text field. Picking a row builds selectedUser from the cursor; the start button or
 * the keyboard Done action looks the typed name up instead. startTestForSelectedUser then opens
 * the Test activity with the player's row id, asks for a difficulty when no player was found, or
 * offers a reset when the last question is already solved. Choosing a difficulty saves a new
 * player if needed and resets progress before the test starts. The list's context menu deletes a
 * player and refreshes the list.
 */
package com.ir;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.selnerix.ActivityBase;
import com.selnerix.ApplicationVersion;
import com.selnerix.Out;

/**
 * Acts as the start button's click listener and as the list adapter's view binder.
 */
public final class SelectUser extends ActivityBase implements View.OnClickListener, SimpleCursorAdapter.ViewBinder {

	private static final String className = "SelectUser";

	/**
	 * Opened in onCreate and closed in onDestroy; every query and update goes through it.
	 */
	private DbAdapter db;
	/**
	 * Cursor behind the list; each fillUserList closes the old one before replacing it, and
	 * onDestroy closes the last.
	 */
	private Cursor cursor;
	private ListView list;
	private SimpleCursorAdapter listAdapter;
	/**
	 * Player the next test is for; null sends startTestForSelectedUser to the difficulty dialog,
	 * which creates the player.
	 */
	private User selectedUser;


	@Override
	public void onClick(View v) {
		// saveNewUser returns false and shows an error for an empty name, so no test starts.
		if (saveNewUser()) {
			startTestForSelectedUser();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Id 1 is the delete item added in configureList.
			case 1: {
				try {
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

					Cursor cursor = (Cursor) listAdapter.getItem(info.position);

					// delete from db
					int column = cursor.getColumnIndex("_id");
					// The database row id comes from the _id column, not from the list position.
					int row = cursor.getInt(column);
					db.deleteUser(row);

					// delete from list
					fillUserList();

					// if list became empty set focus to text field
					if (listAdapter.getCursor().getCount() == 0) {
						// With no players left, the name field's text is selected and focused so a
						// new name can be typed over it.
						EditText et = findViewById(R.id.etNewUserName);
						et.setSelection(0, et.getText().toString().length());
						et.requestFocus();
					}

				} catch (Exception e) {
					Out.ex(e);
				}

				return true;
			}
			default: {
				return super.onContextItemSelected(item);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_user);

		Out.d("SelectUser.onCreate");

		final ImageView btnStart = findViewById(R.id.btnStart);
		btnStart.setOnClickListener(this);

		// ============================================================
		// Init UI
		// ============================================================

		db = new DbAdapter(this);
		// Opened before fillUserList, which queries it.
		db.open();

		EditText et = findViewById(R.id.etNewUserName);
		// Selects any preset text so typing replaces it.
		et.setSelection(0, et.getText().toString().length());

		FontUtil.setPrettyFont(this, et);

		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's Done action behaves like tapping the start button.
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					onClick(btnStart);
					return true;
				} else {
					return false;
				}
			}
		});

		FontUtil.setPrettyFont(this, findViewById(R.id.tvUsers));

		fillUserList();

		// ======================================================================================

		setTitleStatic();
	}

	private void setTitleStatic() {
		setTitle(getResources().getString(R.string.app_name) + " " + ApplicationVersion.getVersionName(this));
	}

	@Override
	public boolean setViewValue(View v, Cursor cursor, int col) {
		switch (col) {
			case 1: {
				TextView tv = (TextView) v;
				tv.setText(cursor.getString(cursor.getColumnIndex("user_name")));
				FontUtil.setPrettyFont(this, tv);
				return true;
			}
			case 3: {
				TextView tv = (TextView) v;
				tv.setText(cursor.getString(cursor.getColumnIndex("score")));
				FontUtil.setPrettyFont(this, tv);
				return true;
			}
			case 5: {
				int difficultyCursor = cursor.getInt(cursor.getColumnIndex("difficulty"));
				int difficultyCurrent;

				switch (v.getId()) {
					case R.id.tvDifficulty1:
						difficultyCurrent = 0;
						break;
					case R.id.tvDifficulty2:
						difficultyCurrent = 1;
						break;
					case R.id.tvDifficulty3:
						difficultyCurrent = 2;
						break;
					default:
						// never hidden
						difficultyCurrent = Integer.MIN_VALUE;
						break;
				}

				// A marker is hidden when the player's difficulty is below the marker's index.
				// Example: difficulty 1 shows markers 0 and 1 and hides marker 2 by making its
				// background transparent.
				boolean hideItem = (difficultyCursor < difficultyCurrent);

				TextView tv = (TextView) v;

				if (hideItem) {
					// mutate gives this view its own drawable state, so the alpha change does not
					// reach other views sharing the same background.
					tv.getBackground().mutate().setAlpha(0);
				} else {
					// a recycled row may carry a hidden mark
					tv.getBackground().mutate().setAlpha(255);
					FontUtil.setPrettyFont(this, tv);
				}
				return true;
			}
			case 6: {
				int star_count = cursor.getInt(cursor.getColumnIndex("star_count"));
				TextView tv = (TextView) v;

				FontUtil.setPrettyFont(this, tv);

				LinearLayout llStarCount = (LinearLayout) tv.getParent();

				// Example: star_count 3 shows " x3"; 0 hides the whole parent row part, and
				// INVISIBLE keeps its space in the layout.
				if (star_count > 0) {
					llStarCount.setVisibility(View.VISIBLE);
					tv.setText(" x" + star_count);
				} else {
					llStarCount.setVisibility(View.INVISIBLE);
				}
				return true;
			}
		}
		return false;
	}

	private void askUserForDifficultyLevel() {

		AlertDialog.Builder builder = ThemeUtil.createAlertDialogBuilder(this);

		// Item 0 is preselected; the chosen index is stored as the player's difficulty.
		builder.setSingleChoiceItems(R.array.users_difficulty_level_array, 0, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {

				// No player yet: one is built from the typed name with -1 placeholders, inserted,
				// then read back so selectedUser carries the row id the database assigned.
				if (selectedUser == null) {
					String name = ((EditText) findViewById(R.id.etNewUserName)).getText().toString().trim();

					selectedUser = new User(
							-1
							, name
							, -1, -1, null, -1, -1, ApplicationVersion.getVersionCode(SelectUser.this));

					// insert into db
					db.insertUser(selectedUser.userName);

					// get back from db
					selectedUser = db.getUserObj(selectedUser.userName);
				}

				// reset progress for new test
				selectedUser.level = 1;
				selectedUser.guessedLetters = "";
				selectedUser.score = 0;
				selectedUser.starCount = 0;
				selectedUser.app_version = ApplicationVersion.getVersionCode(SelectUser.this);
				selectedUser.difficulty = item;

				// Saved before startTest, because Test receives only the row id and must read the
				// rest from the database.
				db.updateUser(selectedUser);

				// complete start new test
				startTest();

				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.setTitle(R.string.users_difficulty_level_title);
		alert.setIcon(R.drawable.icon);
		alert.show();
	}

	private void askUserForResetGame(final String oldVersion) {

		AlertDialog.Builder builder = ThemeUtil.createAlertDialogBuilder(this);

		builder.setSingleChoiceItems(R.array.yes_no_array, 0, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {

				// Yes (index 0) leads to the difficulty dialog, which resets progress; no only
				// closes this dialog.
				switch (item) {
					case 0: { // yes

						askUserForDifficultyLevel();

						break;
					}
					case 1: { // no
						break;
					}
				}

				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		// oldVersion only chooses between the two titles.
		if (oldVersion != null) {
			alert.setTitle(R.string.users_reset_test_new_version_title);
		} else {
			alert.setTitle(R.string.users_reset_test_title);
		}
		alert.setIcon(R.drawable.icon);
		alert.show();
	}

	private void configureList() {
		registerForContextMenu(list);
		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The single delete item uses id 1, matched in onContextItemSelected.
				menu.add(0, 1, 0, R.string.menu_item_delete_user);
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickUser(parent, view, position, id);
			}
		});
	}

	private void fillUserList() {

		if (cursor != null) {
			cursor.close();
		}

		cursor = db.getAllUsers();
		// The list and its adapter are built only when there are rows, so both stay null on a
		// first run with an empty database. An existing adapter takes the empty cursor.
		if (cursor.getCount() == 0) { // empty database
			if (listAdapter != null) {
				listAdapter.changeCursor(cursor);
			}
			return;
		}

		// ===================
		// List
		// ===================

		list = findViewById(R.id.lvUsers);

		// Three marker views take the difficulty column so setViewValue can show or hide each one.
		String[] from = new String[]{"user_name", "level", "score", "difficulty", "difficulty", "difficulty", "star_count", "_id"};

		int[] to = new int[]{R.id.tvUserName, R.id.tvLevel, R.id.tvScore, R.id.tvDifficulty1, R.id.tvDifficulty2, R.id.tvDifficulty3, R.id.tvStarCount}; // layout

		// Created with a null cursor and given the real one through changeCursor below.
		listAdapter = new SimpleCursorAdapter(
				this, R.layout.layout_list_users, null, from, to);

		listAdapter.setViewBinder(this);

		list.setAdapter(listAdapter);

		// ===================
		// ===================

		listAdapter.changeCursor(cursor);

		// Runs on every fill that has rows, so the listeners are set again each time the list is
		// rebuilt.
		configureList();

		list.requestFocus();
	}

	private void onClickUser(AdapterView<?> parent, View view, int position, long id) {
		// set selectedUser
		Cursor cr = (Cursor) parent.getItemAtPosition(position);
		// getItemAtPosition returns the adapter's cursor already moved to the clicked row, so its
		// columns are read directly.
		int user_id = cr.getInt(cr.getColumnIndex("_id"));
		int score = cr.getInt(cr.getColumnIndex("score"));
		int level = cr.getInt(cr.getColumnIndex("level"));
		String name = cr.getString(cr.getColumnIndex("user_name"));
		String guessed_letters = cr.getString(cr.getColumnIndex("guessed_letters"));
		int difficulty = cr.getInt(cr.getColumnIndex("difficulty"));
		int star_count = cr.getInt(cr.getColumnIndex("star_count"));
		int app_version;

		try {
			// Falls back to -1 when the app_version column cannot be read.
			app_version = cr.getInt(cr.getColumnIndex("app_version"));
		} catch (Exception e) {
			e.printStackTrace();
			app_version = -1;
		}

		// ============================================================

		selectedUser = new User(user_id, name, level, score, guessed_letters, difficulty, star_count, app_version);

		// ============================================================

		startTestForSelectedUser();
	}

	private boolean saveNewUser() {

		// Trimmed first, so a name of only spaces is rejected as empty.
		String name = ((EditText) findViewById(R.id.etNewUserName)).getText().toString().trim();
		Out.d("user name = " + name);

		// name cannot be empty
		if (name.equals("")) {
			final AlertDialog alertDialog = ThemeUtil.createAlertDialog(SelectUser.this);

			alertDialog.setMessage(getResources().getString(R.string.users_name_cannot_be_empty));
			alertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
			alertDialog.setTitle(R.string.dialog_error);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
			});
			alertDialog.show();

			return false;
		}

		// When this yields null, startTestForSelectedUser opens the difficulty dialog, which
		// inserts the player.
		selectedUser = db.getUserObj(name);

		return true;
	}

	private void startTest() {
		// open test screen

		Intent i = new Intent(this, Test.class);
		// Only the row id travels to Test, under the _id key.
		i.putExtra("_id", selectedUser.rowId);
		startActivity(i);
	}

	private void startTestForSelectedUser() {

		if (selectedUser == null) {
			askUserForDifficultyLevel();
			return;
		}

		// check if need to start game from beginning
		CharSequence[] question = getResources().getTextArray(R.array.questions_question_array);
		// level is 1-based, so it must lie between 1 and the number of questions for this index to
		// hold.
		Question q = new Question(question[selectedUser.level - 1].toString());

		// Example: with 30 questions, a player on level 30 whose guessed letters cover the whole
		// answer, diacritics removed, has finished, so a reset is offered instead of a test.
		if (selectedUser.level == question.length) {
			if (Question.isGuessed(Question.removeDia(q.answer_as_string), selectedUser.guessedLetters)) {
				askUserForResetGame(null);
				return;
			}
		}

		Out.d("" + selectedUser.app_version);
		Out.d("" + ApplicationVersion.getVersionCode(this));

		// start test
		startTest();
	}

	// =============================================================================================

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Out.d("SelectUser.onDestroy");
		// The cursor is closed before the database it was read from.
		if (cursor != null) {
			Out.d("SelectUser.onDestroy -> closing cursor");
			cursor.close();
		}
		if (db != null) {
			Out.d("SelectUser.onDestroy -> closing database");
			db.close();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
