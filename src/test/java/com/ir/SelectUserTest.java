/*
 * Exercises the player-selection screen and the database adapter behind it. Each test saves users
 * through the class's DbAdapter, builds SelectUser after loading preference defaults, and reads
 * dialogs and started intents from Robolectric shadows. A started game must be the Test activity,
 * with the user's row id as its _id extra. The flows covered are a new name with a difficulty, a
 * blank name, a list tap, resetting a finished user, context-menu delete, and direct adapter
 * lookups and updates.
 */
package com.ir;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SelectUserTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Shared by the helpers and the assertions; it is opened as needed and not closed within a
     * test.
     */
    private final DbAdapter db = new DbAdapter(ctx);

    private SelectUser start() {
        // Preference defaults are loaded before the activity is built and taken through setup.
        PreferenceManager.setDefaultValues(ctx, R.xml.preferences, true);
        return Robolectric.buildActivity(SelectUser.class).setup().get();
    }

    /** Saves a user with these fields and returns it as read back. */
    private User save(String name, int level, String guessed, int difficulty, int stars) {
        // Inserts by name and reads the row back to get its id, then writes the other fields. The
        // object returned is the one written, not a fresh read.
        db.open();
        db.insertUser(name);
        User u = db.getUserObj(name);
        u.level = level;
        u.guessedLetters = guessed;
        u.difficulty = difficulty;
        u.starCount = stars;
        db.updateUser(u);
        return u;
    }

    private AlertDialog dialog() {
        // Idles the looper so a dialog posted by the last action is showing before the latest
        // dialog is taken.
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void assertTestStartedFor(SelectUser a, User u) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(com.ir.Test.class.getName(), i.getComponent().getClassName());
        // The -1 default makes a missing extra fail, not match a row id.
        assertEquals(u.rowId, i.getIntExtra("_id", -1));
    }

    @Test
    public void newNameChoosesDifficultyAndStartsTest() {
        SelectUser a = start();
        EditText et = a.findViewById(R.id.etNewUserName);
        // The padded name is submitted with the Done action. The user is then found under the
        // trimmed name, and dialog item 2 stores difficulty 2 at level 1.
        et.setText(" Ana ");
        et.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AlertDialog d = dialog();
        assertEquals(ctx.getString(R.string.users_difficulty_level_title), shadowOf(d).getTitle());
        shadowOf(d).clickOnItem(2);
        db.open();
        User u = db.getUserObj("Ana");
        assertEquals(2, u.difficulty);
        assertEquals(1, u.level);
        assertTestStartedFor(a, u);
    }

    @Test
    public void emptyNameShowsErrorAndSavesNothing() {
        SelectUser a = start();
        ((EditText) a.findViewById(R.id.etNewUserName)).setText("  ");
        a.findViewById(R.id.btnStart).performClick();
        // A blank name shows the error message dialog, saves no row and starts no activity.
        assertEquals(ctx.getString(R.string.users_name_cannot_be_empty), shadowOf(dialog()).getMessage());
        db.open();
        assertEquals(0, db.getAllUsers().getCount());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void listShowsUsersAndTapStartsTheirTest() {
        save("Ana", 3, "ab", 1, 0);
        User bob = save("Bob", 2, "", 2, 4);
        // Robolectric's Paint starts at alpha 0; make the shared mark opaque, as on a device
        android.graphics.drawable.Drawable mark = ctx.getDrawable(R.drawable.difficulty_mark);
        mark.setAlpha(255);
        SelectUser a = start();
        ListView list = a.findViewById(R.id.lvUsers);
        shadowOf(list).populateItems();
        // Rows follow the saved order here. Difficulty 1 lights mark 2 but not mark 3, while
        // difficulty 2 lights mark 3; zero stars hide the star row and four show " x4".
        View ana = list.getChildAt(0), b = list.getChildAt(1);
        assertEquals("Ana", ((TextView) ana.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals(255, ana.findViewById(R.id.tvDifficulty2).getBackground().getAlpha());
        assertEquals(0, ana.findViewById(R.id.tvDifficulty3).getBackground().getAlpha());
        assertEquals(View.INVISIBLE, ((View) ana.findViewById(R.id.tvStarCount).getParent()).getVisibility());
        assertEquals(255, b.findViewById(R.id.tvDifficulty3).getBackground().getAlpha());
        assertEquals(" x4", ((TextView) b.findViewById(R.id.tvStarCount)).getText().toString());
        assertEquals(View.VISIBLE, ((View) b.findViewById(R.id.tvStarCount).getParent()).getVisibility());
        // The shared drawable keeps alpha 255 even though some row marks read 0.
        assertEquals(255, mark.getAlpha());
        shadowOf(list).performItemClick(1);
        assertTestStartedFor(a, bob);
    }

    @Test
    public void finishedUserIsOfferedAResetThatRestarts() {
        // A finished user is at the level equal to the question count and has guessed all letters
        // of the last answer, with diacritics removed.
        CharSequence[] qs = ctx.getResources().getTextArray(R.array.questions_question_array);
        String last = new Question(qs[qs.length - 1].toString()).answer_as_string;
        User u = save("Ana", qs.length, new String(Question.removeDia(last)), 0, 5);
        SelectUser a = start();
        ((EditText) a.findViewById(R.id.etNewUserName)).setText("Ana");
        // Starting with an existing finished name opens the reset dialog and starts no game.
        a.findViewById(R.id.btnStart).performClick();
        AlertDialog reset = dialog();
        assertEquals(ctx.getString(R.string.users_reset_test_title), shadowOf(reset).getTitle());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Item 0 of the reset dialog, then item 1 of the next dialog, leaves the same single row
        // at level 1 with no letters and difficulty 1, and starts its game.
        shadowOf(reset).clickOnItem(0);
        shadowOf(dialog()).clickOnItem(1);
        User r = db.getUserObj(u.rowId);
        assertEquals(1, r.level);
        assertEquals("", r.guessedLetters);
        assertEquals(1, r.difficulty);
        assertEquals(1, db.getAllUsers().getCount());
        assertTestStartedFor(a, u);
    }

    private boolean delete(SelectUser a, int position) {
        // Menu info with no target view, the given position and id 0. The RoboMenuItem with id 1
        // returns it to the activity's handler, whose result is returned.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
        return a.onContextItemSelected(new RoboMenuItem(1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    @Test
    public void deleteFromContextMenuRemovesRowAndEntry() {
        User ana = save("Ana", 1, "", 0, 0);
        save("Bob", 1, "", 0, 0);
        SelectUser a = start();
        ListView list = a.findViewById(R.id.lvUsers);
        assertTrue(delete(a, 0));
        assertNull(db.getUserObj(ana.rowId));
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(R.id.tvUserName)).getText().toString());
        // deleting the last user empties the list and selects the name field's text
        EditText et = a.findViewById(R.id.etNewUserName);
        et.setText("Zoe");
        // With the cursor at 1, deleting the remaining user empties the list and selects the whole
        // 3-character text, from 0 to 3.
        et.setSelection(1);
        delete(a, 0);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, et.getSelectionStart());
        assertEquals(3, et.getSelectionEnd());
    }

    @Test
    public void dbFindsByNameOrIdAndUpdatesInPlace() {
        db.open();
        // Lookups for an unknown name or id return null. A fresh insert reads back level 1, score
        // 0 and no letters.
        assertNull(db.getUserObj("Nimeni"));
        assertNull(db.getUserObj(7));
        db.insertUser("Ana");
        User u = db.getUserObj("Ana");
        assertEquals(1, u.level);
        assertEquals(0, u.score);
        assertEquals("", u.guessedLetters);
        u.level = 4;
        u.score = 9;
        u.guessedLetters = "xyz";
        db.updateUser(u);
        User r = db.getUserObj(u.rowId);
        assertEquals(4, r.level);
        assertEquals(9, r.score);
        assertEquals("xyz", r.guessedLetters);
        assertEquals(1, db.getAllUsers().getCount());
        // After the delete the name lookup finds nothing.
        db.deleteUser(u.rowId);
        assertNull(db.getUserObj("Ana"));
    }
}
