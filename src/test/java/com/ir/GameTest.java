/*
 * Robolectric tests that play questions on the game screen by touch and keyboard, and check
 * scoring, the bonus dialog, the details and full-screen screens, sounds, the what's-new dialog,
 * picture opacity, decoy letters and Question's helpers. Each game test seeds a fresh user through
 * DbAdapter, opens the game for that row id and drains the main looper before asserting. Every
 * download goes to a local MockWebServer that answers 404, and DownloadImageOkHttp3 saves only a
 * 200 reply, so no picture can arrive from the network.
 */
package com.ir;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.selnerix.versiondependentvariables.VersionDependentVariablesSerialization;

import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * J5 the game (Test), J7 the details screen (QuestionDetails) and J8 the full screen
 * (QuestionDetailsFullscreen), and the rules they rest on. The content server is a local 404.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private final MockWebServer server = new MockWebServer();
    private Context ctx;
    private DbAdapter db;
    /**
     * id is the row of the user the last start() made; users counts the players made in this test,
     * so each gets a new name (Ana1, Ana2, ...) and getUserObj(name) finds that row and no older
     * one.
     */
    private int id, users;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Loads the preference screen's declared defaults (readAgain true), so the screens find
        // their preferences set.
        PreferenceManager.setDefaultValues(ctx, R.xml.preferences, true);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // baseDownloadUrl is static, so it must point at the mock server before any screen starts
        // a download.
        Downloader.baseDownloadUrl = server.url("/").toString();
        db = new DbAdapter(ctx);
        // open() must come before any query, since the adapter's database is null until then.
        db.open();
    }

    @After
    public void tearDown() throws Exception {
        db.close();
        server.shutdown();
    }

    /**
     * insertUser always writes level 1, nothing guessed and difficulty 0, so the row is read back
     * and overwritten with the wanted state before the game opens.
     */
    private ActivityController<com.ir.Test> start(int level, String guessed, int difficulty) {
        db.insertUser("Ana" + ++users);
        User u = db.getUserObj("Ana" + users);
        id = u.rowId;
        u.level = level;
        u.guessedLetters = guessed;
        u.difficulty = difficulty;
        db.updateUser(u);
        // The game picks its player from the _id extra; setup() runs create, start and resume.
        ActivityController<com.ir.Test> c = Robolectric.buildActivity(com.ir.Test.class,
                new Intent(ctx, com.ir.Test.class).putExtra("_id", id)).setup();
        idle();
        return c;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each letter button's id is AVAILABLE_LETTERS_ID_INDEX plus the letter's char code, so 'e' is
     * the index plus 101.
     */
    private static void press(Activity t, char c) {
        t.findViewById(com.ir.Test.AVAILABLE_LETTERS_ID_INDEX + c).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The answer cells as shown, "_" for a hidden letter. */
    private static String grid(Activity t) {
        GridView gv = t.findViewById(R.id.gridGuessLetters);
        StringBuilder sb = new StringBuilder();
        // ImageAdapter leaves a cell empty until its position is guessed; the expected strings
        // show spaces as ' ', so only hidden letters become '_'.
        for (int i = 0; i < gv.getChildCount(); i++) {
            CharSequence s = ((TextView) gv.getChildAt(i)).getText();
            sb.append(s.length() == 0 ? "_" : s);
        }
        return sb.toString();
    }

    /**
     * Both halves of a key press are sent, as a real keyboard would.
     */
    private static void key(Activity t, int code) {
        t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private static String letters(Activity t) {
        LinearLayout l = t.findViewById(R.id.layoutAvailableLetters);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getChildCount(); i++) sb.append(((TextView) l.getChildAt(i)).getText());
        return sb.toString();
    }

    /**
     * Fields are split on "||"; the tests read 0 as the question text and 2 as the details text.
     */
    private String[] q(int n) {
        return ctx.getResources().getStringArray(R.array.questions_question_array)[n].split("\\|\\|");
    }

    /**
     * Moves the main looper's clock three seconds ahead so the bonus dialog's timed dismissal
     * runs.
     */
    private static void closeBonus() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void playsQuestionByTouchAndKeyboardThenDetailsAndNext() {
        ActivityController<com.ir.Test> c = start(1, "", 2);
        com.ir.Test t = c.get();
        assertEquals(q(0)[0], text(t, R.id.tvQuestion));
        // "Ștefan cel Mare" on the ten-column grid: "Ștefan" is padded with four spaces to end its
        // row, then "cel Mare".
        assertEquals("______    ___ ____", grid(t));
        press(t, 'e');
        // One right letter reveals all four of its positions but scores only 1.
        assertEquals("__e___    _e_ ___e", grid(t));
        assertEquals("1", text(t, R.id.tvStatsScore));
        press(t, 'b');
        press(t, 'b');
        // The wrong 'b' costs a point; pressing it again leaves the score at 0.
        assertEquals("0", text(t, R.id.tvStatsScore));
        idle();
        assertEquals(View.GONE, t.findViewById(com.ir.Test.AVAILABLE_LETTERS_ID_INDEX + 'b').getVisibility());
        key(t, KeyEvent.KEYCODE_S);
        key(t, KeyEvent.KEYCODE_E);
        key(t, KeyEvent.KEYCODE_B);
        // 's' reveals 'Ș' because guesses match the answer without diacritics; the repeated 'e'
        // and 'b' neither score nor cost.
        assertEquals("Ș_e___    _e_ ___e", grid(t));
        assertEquals("1", text(t, R.id.tvStatsScore));
        for (char ch : "tfanclmr".toCharArray()) press(t, ch);
        idle();
        assertEquals("Ștefan    cel Mare", grid(t));
        Dialog bonus = ShadowDialog.getLatestDialog();
        // Finishing the answer shows the bonus dialog with its extra layout hidden.
        assertEquals("9 puncte bonus", text(bonus, R.id.tvIstoriaRomanilorBonusText));
        assertEquals(View.GONE, bonus.findViewById(R.id.layoutIstoriaRomanilorBonus).getVisibility());
        closeBonus();
        assertFalse(bonus.isShowing());
        // A solved question with a picture opens QuestionDetails for a result, carrying the user
        // and the next level.
        ShadowActivity.IntentForResult details = shadowOf(t).getNextStartedActivityForResult();
        assertEquals(QuestionDetails.class.getName(), details.intent.getComponent().getClassName());
        assertEquals(id, details.intent.getIntExtra("_id", 0));
        assertEquals(2, details.intent.getIntExtra("level", 0));
        c.pause(); // the details screen covers the game, which saves on pause
        User u = db.getUserObj(id);
        assertEquals(2, u.level);
        // Ten right letters minus one wrong give 9, plus the 9-point bonus, 18.
        assertEquals(18, u.score);
        QuestionDetails qd = Robolectric.buildActivity(QuestionDetails.class, details.intent).setup().get();
        assertEquals(q(0)[2], text(qd, R.id.tvQuestion));
        assertEquals(View.VISIBLE, qd.findViewById(R.id.ivQuestion).getVisibility());
        qd.findViewById(R.id.btnNextLevel).performClick();
        assertTrue(qd.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(qd).getResultCode());
        // The details result is handed back before resuming, so the game moves on to question 2.
        shadowOf(t).receiveResult(details.intent, Activity.RESULT_OK, shadowOf(qd).getResultIntent());
        c.resume();
        idle();
        assertEquals(q(1)[0], text(t, R.id.tvQuestion));
        // The second answer is five letters padded to ten columns, then an eight-letter word.
        assertEquals("_____     ________", grid(t));
        assertEquals("18", text(t, R.id.tvStatsScore));
        GridView gv = t.findViewById(R.id.gridGuessLetters); // question 2 has no picture
        shadowOf(t).clearNextStartedActivities();
        // Tapping the grid of a question with no picture starts no screen.
        gv.performItemClick(gv.getChildAt(0), 0, 0);
        assertNull(shadowOf(t).getNextStartedActivity());
    }

    @Test
    public void shortDetailsAreSkippedAndTheLastQuestionEndsTheTest() {
        // Finishing question 3 opens no details screen: the game goes straight to question 4 and
        // counts one star.
        com.ir.Test t = start(3, "taromnes", 0).get();
        press(t, 'c');
        idle();
        closeBonus();
        assertNull(shadowOf(t).getNextStartedActivity());
        assertEquals(q(3)[0], text(t, R.id.tvQuestion));
        assertEquals(" x1", text(t, R.id.tvStatsStarsCount));

        t = start(6, "mareun", 0).get();
        press(t, 'i');
        idle();
        // On question 6 the bonus dialog shows the bonus and the score with it.
        Dialog bonus = ShadowDialog.getLatestDialog();
        assertEquals("7 puncte bonus", text(bonus, R.id.tvIstoriaRomanilorBonusText));
        assertEquals("10", text(bonus, R.id.tvIstoriaRomanilorBonusScoreText));
        closeBonus();
        Intent details = shadowOf(t).getNextStartedActivity();
        assertEquals(QuestionDetails.class.getName(), details.getComponent().getClassName());
        // After the last question's details return, an end dialog reports the score and the stars
        // collected.
        shadowOf(t).receiveResult(details, Activity.RESULT_OK, new Intent());
        AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(end.isShowing());
        String msg = shadowOf(end).getMessage().toString();
        assertTrue(msg, msg.contains("scor de 18 puncte") && msg.contains("acumulat 1 "));
        // Its positive button finishes the game.
        end.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(t.isFinishing());
    }

    @Test
    public void soundsOnlyWithYes() {
        int[] players = {0};
        // Counts MediaPlayer creations: one for the right letter and one for the wrong one.
        ShadowMediaPlayer.setCreateListener((p, s) -> players[0]++);
        ActivityController<com.ir.Test> c = start(1, "", 2);
        press(c.get(), 'e');
        press(c.get(), 'b');
        assertEquals(2, players[0]);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("preference_sound_key", "No").commit();
        // The sound preference is read again on resume, so after "No" further presses create no
        // player.
        c.pause().resume();
        press(c.get(), 't');
        press(c.get(), 'd');
        assertEquals(2, players[0]);
    }

    @Test
    public void whatsNewAfterTwentyStartsOnceADayUntilTicked() {
        // With 19 starts counted no dialog shows; one more start counted makes the what's-new
        // dialog appear.
        for (int i = 0; i < 19; i++) VersionDependentVariablesSerialization.increaseNumberOfAppStarts(ctx);
        start(1, "", 0);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        VersionDependentVariablesSerialization.increaseNumberOfAppStarts(ctx);
        start(1, "", 0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.what_is_new_title), shadowOf(d).getTitle().toString());
        d.dismiss();
        start(1, "", 0);
        // Once shown, it does not show again the same day, so the count stays at 1.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
        // A past day in this key lets the dialog show again.
        p.edit().putString("did_we_show_something_today_key", "20000101").commit();
        start(1, "", 0);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) d.findViewById(R.id.cbxDoNotShowAgain)).setChecked(true);
        d.dismiss();
        // Lets the dismissal's posted work run before the next start reads the flag.
        idle();
        p.edit().putString("did_we_show_something_today_key", "20000101").commit();
        start(1, "", 0);
        // The tick outweighs the past day: no third dialog.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void fullScreenPictureFromTheGameAndText() {
        com.ir.Test t = start(1, "", 0).get();
        press(t, 'e');
        ImageView game = t.findViewById(R.id.iv);
        // Tapping the game's picture opens the full screen with the same bundled picture and the
        // same opacity; tapping it closes the screen.
        game.performClick();
        QuestionDetailsFullscreen f = Robolectric.buildActivity(QuestionDetailsFullscreen.class,
                shadowOf(t).getNextStartedActivity()).setup().get();
        ImageView iv = f.findViewById(R.id.iv);
        assertEquals(R.drawable.q_stefan, shadowOf(iv.getDrawable()).getCreatedFromResId());
        assertEquals(game.getImageAlpha(), iv.getImageAlpha());
        iv.performClick();
        assertTrue(f.isFinishing());

        // Given a TEXT extra, the full screen shows that text instead, and a tap closes it.
        f = Robolectric.buildActivity(QuestionDetailsFullscreen.class,
                new Intent(ctx, QuestionDetailsFullscreen.class).putExtra("TEXT", q(0)[2])).setup().get();
        assertEquals(q(0)[2], text(f, R.id.tvQuestion));
        f.findViewById(R.id.tvQuestion).performClick();
        assertTrue(f.isFinishing());
    }

    @Test
    public void questionFoldsSpacesAndChecksGuesses() {
        // Both comma and cedilla forms fold to plain letters, lower-cased: "ȘşȚţ ĂâÎ" becomes
        // "sstt aai".
        assertEquals("sstt aai", new String(Question.removeDia("ȘşȚţ ĂâÎ")));
        Question q = new Question("q||Ștefan cel Mare||d||x");
        // With six columns "Ștefan" fills a row, so "cel" follows with no space and gets three
        // spaces to end its row.
        q.addSpacesToAnswerAccordingToGridColumnCount(6);
        assertEquals("Ștefancel   Mare", q.answer_as_string);
        q = new Question("q||Ștefan cel Mare||d||x");
        q.addSpacesToAnswerAccordingToGridColumnCount(10);
        assertEquals("Ștefan    cel Mare", q.answer_as_string);
        assertEquals("stefan    cel mare", new String(q.answerLowerCasedNoDiacritics));
        Question cuza = new Question("q||Alexandru Ioan Cuza||d||x");
        cuza.addSpacesToAnswerAccordingToGridColumnCount(10);
        // "Alexandru " fills the ten columns exactly, so no padding is added.
        assertEquals("Alexandru Ioan Cuza", cuza.answer_as_string);

        // Every letter of the answer is needed; "stefancl" lacks m and r.
        assertFalse(Question.isGuessed(q.answerLowerCasedNoDiacritics, "stefancl"));
        assertTrue(Question.isGuessed(q.answerLowerCasedNoDiacritics, "stefanclmr"));
        q.copyGuessedFromUser(new User(1, "Ana", 1, 0, "stefancl", 0, 0, 0));
        // "stefancl" reveals 11 positions: six in Ștefan, three in cel, and a and e in Mare.
        assertEquals(11, q.getCountOfGuessedLetters());
        assertFalse(q.setGuessedPosition(14));
        // true only when the position completes the answer: 14 (M) leaves r hidden, and 16 (r) is
        // the last one.
        assertTrue(q.setGuessedPosition(16));
    }

    @Test
    public void pictureOpacityGrowsWithGuessedLettersByDifficulty() {
        // Opacity for difficulties 0, 1 and 2: at the start, then after 'e' reveals four
        // positions.
        int[][] alpha = {{30, 63}, {10, 34}, {5, 14}};
        for (int d = 0; d < 3; d++) {
            com.ir.Test t = start(1, "", d).get();
            ImageView iv = t.findViewById(R.id.iv);
            assertEquals(alpha[d][0], iv.getImageAlpha());
            press(t, 'e');
            assertEquals(alpha[d][1], iv.getImageAlpha());
        }
        com.ir.Test t = start(1, "stefanclm", 2).get();
        press(t, 'r');
        // Completing the answer makes the picture fully opaque.
        assertEquals(255, ((ImageView) t.findViewById(R.id.iv)).getImageAlpha());
    }

    @Test
    public void decoyLettersByDifficulty() {
        // "Mihai Viteazul": z is in the answer; a and i are already guessed.
        assertEquals("bcdefghjklmnopqrstuvz", letters(start(2, "ai", 2).get()));
        int fewest = 26;
        for (int n = 0; n < 10; n++) {
            // "Carol I": 16 decoys from a to v, at most 10 left out.
            String s = letters(start(5, "", 1).get());
            // Carol I's six letters always appear, w to z never, and at least 12 letters stay.
            assertTrue(s, s.length() >= 12 && s.matches("[^wxyz]*") && s.replaceAll("[^carloi]", "").length() == 6);
            fewest = Math.min(fewest, s.length());
        }
        // Over ten games at least one leaves out a decoy, so the choice of decoys is not all a to
        // v every time.
        assertTrue(fewest < 22);
    }
}
