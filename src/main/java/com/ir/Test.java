/*
 * Runs a quiz session for the user row named by the "_id" extra, stepping through a resource array
 * of question strings by the user's 1-based level. startQuestion picks the question, saves the
 * user and builds the letter row, answer grid, text and image; onPressed scores letters from the
 * keyboard or the on-screen row. A completed answer runs onHasGuessedAnswer, showBonusScreen and
 * showQuestionDetails, whose activity result starts the next question; with none left, onEndOfTest
 * closes the activity. The shared user object holds level, score, stars and guessed letters and is
 * written to the database at each question start and on pause.
 */
package com.ir;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnerix.ActivityBase;
import com.selnerix.ApplicationVersion;
import com.selnerix.DateUtil;
import com.selnerix.Out;
import com.selnerix.PreferencesHelper;
import com.selnerix.versiondependentvariables.VersionDependentVariablesSerialization;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.Random;

public final class Test extends ActivityBase {
	/**
	 * Preference key holding the date string of the last day a start-up dialog was shown, read by
	 * canWeShowSomethingToday.
	 */
	private static final String DID_WE_SHOW_SOMETHING_TODAY_KEY = "did_we_show_something_today_key";
	private static final int REQUEST_CODE_PREFERENCES = 1;
	private static final int REQUEST_CODE_ABOUT = 2;

	/**
	 * Base for the view ids of on-screen letters: letter c gets id 2000 + c, so 'a' (97) is 2097;
	 * onPressed uses the same sum to find the view for a hardware key.
	 */
	final static int AVAILABLE_LETTERS_ID_INDEX = 2000;
	/**
	 * The request code checked in onActivityResult; FragmentActivity accepts only 16-bit codes.
	 */
	final static int QUESTION_DETAILS_SCREEN = 12321;

	/**
	 * Points added, and the value shown as star bonus, when a question is finished with no wrong
	 * letter.
	 */
	final private int starBonus = 10;

	/**
	 * Raw question strings; entry level-1 is parsed into the Question for that level.
	 */
	private CharSequence[] questionsArray;
	/**
	 * Question on screen, null once the last one is solved; ShowDetailsClickListener reads its
	 * details text.
	 */
	Question currentQuestion;
	/**
	 * Player state loaded in onCreate; level is 1-based and guessedLetters holds the correct
	 * letters found so far on the current level.
	 */
	User user;

	/**
	 * Also started from DownloadListClickListener and stopped in onDestroy.
	 */
	Downloader downloader;

	/**
	 * True from showQuestionDetails until the next startQuestion; in this mode letter keys do
	 * nothing and Enter, D-pad centre or Space advance.
	 */
	private boolean inQuestionDetailsMode;
	/**
	 * Wrong letters on the current question, reset by startQuestion; zero earns the star bonus.
	 */
	private int numberOfGuessedWrongChars;

	private DbAdapter db;

	private boolean configurationPlaySounds = false;
	/**
	 * Handler bound to the thread that created the activity; used to defer finish(), the
	 * completion check, and delayed animation and dialog work.
	 */
	private final Handler handler = new Handler();
	/**
	 * Bonuses set by onHasGuessedAnswer and read by showBonusScreen to decide whether and what to
	 * show.
	 */
	private int calculatedEotBonus, calculatedEotStarBonus;
	/**
	 * Letters already handled on this question, right or wrong, so a repeated key or tap does not
	 * score twice.
	 */
	private String lettersPressed;

	private Sounds sounds;

	/**
	 * Separate locks for appending to guessedLetters and for the whole body of onPressed.
	 */
	private final Object addGuessedLetterToUserSync = new Object();
	private final Object syncPressed = new Object();


	private Context currentContext;

	/**
	 * Image downloads for the current question, one per file extension; kept so a new question can
	 * cancel them.
	 */
	private DownloadImageOkHttp3 DownloadImageTask_JPG;
	private DownloadImageOkHttp3 DownloadImageTask_PNG;
	private final static String className = "Test";

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		currentContext = this;

		setContentView(R.layout.game);

		Out.d("Test.onCreate");

		Bundle extras = getIntent().getExtras();

		// Row id passed by the caller, used to load the user from the database opened just below.
		int id = extras.getInt("_id");

		db = new DbAdapter(this);
		db.open();

		user = db.getUserObj(id);

		questionsArray = this.getResources().getTextArray(R.array.questions_question_array);
		Out.d("Found " + questionsArray.length + " questions.");

		downloader = new Downloader(this);

		// The question screen is built before any start-up dialog, and the downloader must exist
		// first because addQuestionImage reads files through it.
		startQuestion();

		showStartDialogs();
	}

	public void showStartDialogs() {

		showDialogIfPossible_AskForDownloadingImageListIfNecessary();

		showDialogIfPossible_WhatIsNew();
	}

	protected boolean showDialogIfPossible_WhatIsNew () {

		// Three gates, each returning false: something already shown today, the do-not-show flag
		// for this key, or fewer than 20 app starts.
		if (!canWeShowSomethingToday(this)) {
			return false;
		}

		if (VersionDependentVariablesSerialization.getDoNotShow(this, R.string.what_is_new_preference_show_for_version_key)) {
			return false;
		}

		if (VersionDependentVariablesSerialization.getNumberOfAppStarts(this) < 20) {
			return false;
		}

		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.alert_tip, null);
		final CheckBox cb = layout.findViewById(R.id.cbxDoNotShowAgain);

		final AlertDialog dialog = ThemeUtil.createAlertDialog(this);
		dialog.setView(layout);
		dialog.setTitle(R.string.what_is_new_title);
		dialog.setCancelable(true);
		dialog.setIcon(R.drawable.icon);

		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.global_dialog_close),
				(dialogInterface, i) -> dialog.dismiss());

		// However the dialog closes, the checkbox state is saved together with the current version
		// code.
		dialog.setOnDismissListener(dialogInterface -> setFlagDoNotShowAgain(cb, R.string.what_is_new_preference_show_for_version_key));
		dialog.setOnCancelListener(dialogInterface -> setFlagDoNotShowAgain(cb, R.string.what_is_new_preference_show_for_version_key));

		dialog.show();

		// Marks today as used so no other gated dialog appears until the date changes.
		setWeShowedSomethingToday(this);

		return true;
	}

	/**
	 * Unlike the what-is-new dialog this one has no daily or start-count gate, only the stored
	 * do-not-show flag, and it does not mark the day as used.
	 */
	protected boolean showDialogIfPossible_DedicatedToRosiaMontana () {
		if (VersionDependentVariablesSerialization.getDoNotShow(this, R.string.dedicated_to_rosia_montana_key)) {
			return false;
		}

		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.alert_tip, null);
		final CheckBox cb = layout.findViewById(R.id.cbxDoNotShowAgain);
		final TextView tv = layout.findViewById(R.id.tv_alert_tip);
		tv.setText(R.string.dedicated_to_rosia_montana_text);

		final AlertDialog dialog = ThemeUtil.createAlertDialog(this);
		dialog.setView(layout);
		dialog.setTitle(R.string.dedicated_to_rosia_montana_title);
		dialog.setCancelable(true);
		dialog.setIcon(R.drawable.rosia3_64);

		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getResources().getString(R.string.global_dialog_close), (dialogInterface, i) -> dialog.dismiss());

		dialog.setOnDismissListener(dialogInterface -> setFlagDoNotShowAgain(cb, R.string.dedicated_to_rosia_montana_key));
		dialog.setOnCancelListener(dialogInterface -> setFlagDoNotShowAgain(cb, R.string.dedicated_to_rosia_montana_key));

		dialog.show();

		return true;
	}

	private static void setWeShowedSomethingToday (Context context) {
		PreferencesHelper pH = new PreferencesHelper(context);
		String today = DateUtil.ConvertTodayToString();

		pH.setPreference(DID_WE_SHOW_SOMETHING_TODAY_KEY, today);
	}

	private static boolean canWeShowSomethingToday (Context context) {
		PreferencesHelper pH = new PreferencesHelper(context);

		// A missing value comes back as the empty default, so a first run may always show.
		String lastResultTimeAsString = pH.get(DID_WE_SHOW_SOMETHING_TODAY_KEY, "");
		if (lastResultTimeAsString == null || lastResultTimeAsString.length() == 0) {
			return true;
		}

		// The stored text is parsed back into a date; only a date equal to today blocks.
		if (DateUtil.isToday(DateUtil.ConvertStringToDate(lastResultTimeAsString.trim()))) {
			// already showed something today
			return false;
		}

		return true;
	}

	private void setFlagDoNotShowAgain(final CheckBox cb, int preferenceKey) {
		// String concatenation turns the boolean into "true" or "false".
		String checkStatus = cb.isChecked() + "";

		int versionCode = ApplicationVersion.getVersionCode(this);
		// Stored as versionCode|checked, e.g. "57|true" for version code 57 with the box ticked.
		Pref.setPreference(preferenceKey, versionCode +"|" + checkStatus);
	}

	private Boolean showDialogIfPossible_AskForDownloadingImageListIfNecessary() {
		// Starts the image download at once without showing a dialog, and always reports true.
		downloader.startDownloading();
		return true;
	}

	private void setTitleStatic(String s) {
		// Title is the app name, a space and the version name, plus a space and the suffix when
		// one is given; setStats passes " - Nivelul N".
		String title = this.getResources().getString(R.string.app_name) +
				" " +
				ApplicationVersion.getVersionName(this);

		if (s != null) {
			title += " " + s;
		}

		this.setTitle(title);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Maps the key to its character with no meta state, so only plain lowercase a to z pass
		// the check below.
		KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(event.getDeviceId());
		char keyGot = (char) keyCharacterMap.get(keyCode, 0);

		// Letter keys are consumed even in details mode, where they are ignored.
		if (keyGot >= 'a' && keyGot <= 'z') {
			Out.d("Pressed letter " + keyGot + " keyCode = " + keyCode);
			if (!inQuestionDetailsMode) {
				onPressed(keyGot, true);
			}
			return true;
		}

		Out.d("Pressed [" + keyGot + "] keyCode = " + keyCode);

		// In details mode Enter, D-pad centre or Space act like the next-level button.
		if (inQuestionDetailsMode) {
			if (
					keyCode == KeyEvent.KEYCODE_ENTER ||
							keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
							keyCode == KeyEvent.KEYCODE_SPACE) {
				TextView ibLevel = findViewById(R.id.btnNextLevel);
				raiseOnClickNextLevel(ibLevel);
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Rebuilds the row of tappable letters a to z, leaving out letters already guessed and some
	 * letters that are not in the answer.
	 */
	private void addAvailableLetters() {

		LinearLayout layout = findViewById(R.id.layoutAvailableLetters);
		layout.removeAllViews();

		int displayableImposterLetters;
		// Budget of decoy letters that may be hidden: 15 at difficulty 0, 10 at 1, none otherwise,
		// so higher difficulty leaves more decoys on screen.
		if (user.difficulty == 0) {
			displayableImposterLetters = 15;
		} else if (user.difficulty == 1) {
			displayableImposterLetters = 10;
		} else {
			displayableImposterLetters = 0;
		}
		Out.d("User difficulty = " + user.difficulty);

		String tmp = "";
		// Codes 97 to 122 are 'a' to 'z'; tmp only gathers a log line of the letters left out.
		for (int i=97; i<=122;i++) {
			// Letters already guessed on this level are not offered again.
			if (user.guessedLetters.indexOf(i) >= 0 ) {
				tmp+=" rm1 " + (char) i;
				continue;
			}

			// w, x, y and z are left out unless the answer contains them.
			if (i == 'w' || i == 'x' || i == 'y' || i == 'z') {
				// Each of w, x, y, z missing from the answer is hidden and spends one unit of
				// budget, which may drop below zero; e.g. difficulty 0 with none of them in the
				// answer leaves 11.
				if (!currentQuestion.answerContains((char)i)) {
					displayableImposterLetters--;
					tmp+=" rm 2 " + (char) i;
					continue;
				}
			}

			// While budget remains, about half the letters are tried for hiding, and a letter in
			// the answer is always kept; nextInt may be negative, and only even values give
			// remainder 0.
			if (displayableImposterLetters > 0 && new Random().nextInt() % 2 == 0) {
				// randomly leave out some of the letters that are not part of the answer.
				if (!currentQuestion.answerContains(((char)i))) {
					displayableImposterLetters--;
					tmp+=" rm3 " + (char) i;
					continue;
				}
			}

			TextView tv = new TextView(this);
			FontUtil.setPrettyFont(this, tv);
			tv.setText("" + (char)i);
			tv.setBackgroundResource(R.drawable.letter_generic);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(32);
			tv.setTextColor(Color.WHITE);
			tv.setFocusable(true);
			tv.setTag(""+(char)i);

			// Id 2000 + code lets onPressed find this view for the same letter typed on a
			// keyboard.
			tv.setId(AVAILABLE_LETTERS_ID_INDEX + i);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			tv.setLayoutParams(params);

			// A tap animates and hides the letter, then scores it; onPressed ignores it if the
			// letter was already handled.
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					raiseLetterClickAnimation(v);
					Out.d("calling onPressed [" + ((String)v.getTag()).charAt(0)  + "]");
					onPressed(((String)v.getTag()).charAt(0), false);
				}
			});

			layout.addView(tv);
		}
		Out.d(tmp);

		HorizontalScrollView hsv = findViewById(R.id.horizontalScrollView);
		// Returns the scroll row to its start after the rebuild.
		hsv.scrollTo(0, 0);
	}

	private void addGuessedLetterToUser(char charAt) {
		// Adds a correct letter once; a letter found at several positions is stored a single time.
		synchronized (addGuessedLetterToUserSync) {
			if (user.guessedLetters.indexOf(charAt) >= 0) {
				return;
			}
			user.guessedLetters += charAt;
		}
	}

	/**
	 * Builds a fresh adapter over the user and current question and attaches it to the answer
	 * grid.
	 */
	private void initializeGridViewAdapter() {
		GridView gv = findViewById(R.id.gridGuessLetters);
		ImageAdapter ia = new ImageAdapter(this);
		ia.setData(user, currentQuestion);

		gv.setAdapter(ia);
	}

	private void addLettersToBeGuessed() {
		initializeGridViewAdapter();

		GridView gv = findViewById(R.id.gridGuessLetters);

		final ViewTreeObserver observer = gv.getViewTreeObserver();
		// The column count is known only after layout, so this listener waits for the first global
		// layout, removes itself so it runs once, then reflows the answer.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				GridView gv = findViewById(R.id.gridGuessLetters);
				ViewTreeObserver obs = gv.getViewTreeObserver();
				obs.removeOnGlobalLayoutListener(this);

				int columnCount = gv.getNumColumns();
				// With two or fewer columns the first adapter is kept and the answer is not
				// respaced.
				if (columnCount <= 2) {
					return;
				}

				// After respacing, guessed positions are copied again from the user and a new
				// adapter replaces the first one.
				currentQuestion.addSpacesToAnswerAccordingToGridColumnCount(columnCount);
				currentQuestion.copyGuessedFromUser(user);

				initializeGridViewAdapter();
			}
		});
	}

	private void addQuestionImage() {
		ImageView iv = findViewById(R.id.iv);

		try {
			// Frees the bitmap left in the downloader's static cache by an earlier question before
			// anything new is shown.
			if (DownloadImageOkHttp3.cachedImageFromInternet != null) {
				DownloadImageOkHttp3.cachedImageFromInternet.recycle();
				DownloadImageOkHttp3.cachedImageFromInternet = null;
			}
		} catch (Exception e) {
			Out.ex(e);
		}

		String imageName = currentQuestion.imageName;
		String modifiedImageName;

		int imageResourceId;
		// Names shorter than four characters count as no image: e.g. "ab" skips the resource
		// lookup.
		if (imageName.length() < 4) {
			Out.i("No image found, name less than 4 chars [" + imageName + "]. defaulting.");
			imageResourceId = 0;
			modifiedImageName = "no_image";
		} else {
			// Bundled drawables are named q_ plus the image name; getIdentifier returns 0 when
			// none exists.
			modifiedImageName = "q_" + imageName;
			imageResourceId  = getResources().
					getIdentifier("com.ir:drawable/"+ modifiedImageName, null, null);
		}

		int displayedResourceId = imageResourceId;
		// Placeholder shown while a local file or download is tried.
		if (imageResourceId == 0) {
			Out.d("No image found in resources, [" + modifiedImageName + "]. defaulting.");
			displayedResourceId  = getResources().getIdentifier("com.ir:drawable/no_image", null, null);
			modifiedImageName = "no_image";
		}

		iv.setImageResource(displayedResourceId);

		// No bundled drawable: try the file the downloader keeps for this name, using the bare
		// image name.
		if (imageResourceId == 0) {
			imageName = currentQuestion.imageName;
			modifiedImageName = imageName;

			Out.d("Test.addQuestionImage -> did not find image internally. " + imageName);
			if (downloadedTempImage != null) {
				downloadedTempImage.recycle();
				downloadedTempImage = null;
			}

			final File jpgFile = downloader.getFileUsingPath(imageName);

			// An empty file is skipped as well as a missing one.
			if (jpgFile.exists() && jpgFile.length() != 0) {
				LoadImageFromSdCard(jpgFile);
				Out.d("Test.addQuestionImage[" + imageName + "] -> loaded from sdcard png = " + downloadedTempImage);
			}

			if (downloadedTempImage != null) {
				iv.setImageBitmap(downloadedTempImage );
			} else {
				// Null here means nothing real is displayed, which sends control to the download
				// branch below.
				modifiedImageName = null;
			}
		}

		// Given the steps above this is true exactly when modifiedImageName is non-null: a bundled
		// drawable sets it to q_ plus the name, and the file path keeps it only if a bitmap was
		// decoded.
		if (imageResourceId != 0 && !modifiedImageName.equals("no_image") || modifiedImageName != null) {
			final int resIdFinal =  imageResourceId;
			final String imageNameFinal =  modifiedImageName;
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StartQuestionDetailsFullScreenActivityWithParameters(resIdFinal, imageNameFinal);
				}
			});
			GridView gv = findViewById(R.id.gridGuessLetters);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					StartQuestionDetailsFullScreenActivityWithParameters(resIdFinal, imageNameFinal);
				}
			});
		} else {
			// no such resource or file..
			iv.setOnClickListener(null);
			((GridView) findViewById(R.id.gridGuessLetters)).setOnItemClickListener(null);

			// Only real image names are fetched; both a .jpg and a .png name are requested into
			// the same view.
			if (currentQuestion.imageName.length() >= 4) {

				// Tasks from the previous question are cancelled before new ones replace them.
				if (DownloadImageTask_JPG != null) {
					DownloadImageTask_JPG.cancel();
				}
				DownloadImageTask_JPG = new DownloadImageOkHttp3 ();
				DownloadImageTask_JPG.startDownload(this, handler, currentQuestion.imageName + ".jpg", iv);

				if (DownloadImageTask_PNG != null) {
					DownloadImageTask_PNG.cancel();
				}
				DownloadImageTask_PNG = new DownloadImageOkHttp3 ();
				DownloadImageTask_PNG.startDownload(this, handler, currentQuestion.imageName + ".png", iv);

				// Sends resource id 0 and the bare name, read from currentQuestion when clicked
				// rather than when set.
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StartQuestionDetailsFullScreenActivityWithParameters(0, currentQuestion.imageName);
					}
				});
				GridView gv = findViewById(R.id.gridGuessLetters);
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> a, View v, int position, long id) {
						StartQuestionDetailsFullScreenActivityWithParameters(0, currentQuestion.imageName);
					}
				});
			}
		}
		// Opacity reflects how many letters are already revealed, including ones restored from the
		// user.
		setQuestionImageAlpha(iv);
	}

	/**
	 * Opens the fullscreen image, passing the resource id (0 when none), the image name, the
	 * current alpha and the user's level.
	 */
	private void StartQuestionDetailsFullScreenActivityWithParameters(int imageResId, String imageName) {
		Intent i = new Intent(this, QuestionDetailsFullscreen.class);
		i.putExtra("IS_IMAGE", true);
		i.putExtra("ALPHA", calculateQuestionImageAlpha());
		i.putExtra("RES_ID", imageResId);
		i.putExtra("IMAGE_NAME", imageName);
		i.putExtra("USER_LEVEL", user.level);
		this.startActivity(i);
	}

	private Bitmap downloadedTempImage;

	/**
	 * Replaces downloadedTempImage with the decoded file; on a missing file it stays null and
	 * addQuestionImage falls back to downloading.
	 */
	private void LoadImageFromSdCard(File path) {
		if (downloadedTempImage != null) {
			downloadedTempImage.recycle();
			downloadedTempImage = null;
		}
		try {
			FileInputStream stream = new FileInputStream(path);
			// decodeStream returns null for data it cannot decode, which the caller treats like a
			// missing image.
			downloadedTempImage = BitmapFactory.decodeStream(stream);
			stream.close();
		} catch (FileNotFoundException e) {
			Out.w("LoadImageFromSdCard: Did not find image for loading from sdcard - fnf. " + path);
		} catch (Exception e) {
			Out.ex(e);
		}
	}

	private void addQuestionText() {
		TextView tvQuestion = findViewById(R.id.tvQuestion);
		tvQuestion.setText(currentQuestion.question);
		FontUtil.setPrettyFont(this, tvQuestion);
	}

	/**
	 * Picks the question for user.level: a fully guessed last question gives null (end of test), a
	 * fully guessed earlier one advances the level and clears guessedLetters, otherwise the
	 * level's question is used with its guessed positions restored.
	 */
	private void calculateCorrectQuestion() {
		int questionsLength = questionsArray.length;

		// Level is 1-based, so level 1 reads index 0; isGuessed compares the diacritic-free answer
		// with guessedLetters.
		Question q = new Question(questionsArray[user.level-1].toString());
		char[] answerNoDia = Question.removeDia(q.answer_as_string);
		boolean isAnswerGuessed = Question.isGuessed(answerNoDia, user.guessedLetters);

		// if you have guessed the last question, return from here.
		if (user.level == questionsLength && isAnswerGuessed) {
			currentQuestion = null;
			return;
		}

		currentQuestion = q;
		currentQuestion.copyGuessedFromUser(user);

		answerNoDia = Question.removeDia(currentQuestion.answer_as_string);
		// if the question is guessed, move to the next,
		if (Question.isGuessed(answerNoDia, user.guessedLetters)) {
			if (user.level == questionsLength) {
				// if you have now guessed the last question return from here.
				currentQuestion = null;
				return;
			}
			// E.g. with 200 questions a solved level 5 moves to level 6 with no guessed letters,
			// so the new question needs no copied state.
			user.level++;
			user.guessedLetters = "";
			currentQuestion = new Question(questionsArray[user.level-1].toString());
		}
	}

	private void onEndOfTest() {
		// End screen showing the final score and, when there are any, the star count.
		final AlertDialog dialogEot = ThemeUtil.createAlertDialog(this);

		String tmp = "A\u0163i terminat testul cu un scor de " + user.score + " puncte";
		if (user.starCount > 0) {
			tmp += " \u015fi a\u0163i acumulat " + user.starCount + " stelu\u0163e";
		}
		tmp += ".\n";
		tmp += "Sper\u0103m c\u0103 v-a placut antrenamentul :) Vom actualiza aplica\u0163ia pentru noi provocari.\n";
		tmp += "Mul\u0163umiri speciale sunt oferite c\u0103tre Ioana Marinescu \u015fi Radu Stoica";
		dialogEot.setMessage(tmp);
		dialogEot.setIcon(R.drawable.smily_48);
		dialogEot.setTitle(R.string.test_bonus_congrats);
		dialogEot.setCancelable(true);

		dialogEot.setButton(DialogInterface.BUTTON_POSITIVE, "Meniul principal", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogEot.dismiss();
			}
		});

		// Closing the dialog either way finishes the activity; finish is posted so it runs after
		// the dialog callback returns.
		dialogEot.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		});
		dialogEot.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		});

		dialogEot.show();

	}

	/**
	 * Scores a finished answer, advances the level unless it is the last, and hands over to the
	 * bonus screen.
	 */
	private void onHasGuessedAnswer() {

		// A clean answer earns a star and 10 points.
		if (numberOfGuessedWrongChars == 0) {
			user.starCount++;
			user.score += starBonus;
			calculatedEotStarBonus = starBonus;
		} else {
			calculatedEotStarBonus = 0;
		}

		calculatedEotBonus = 0;

		// bonus for the guessed word
		int lengthOfGuessedWord = user.guessedLetters.length();
		// Word bonus is correct letters found minus wrong ones: e.g. 6 found and 2 wrong adds 4,
		// while 2 found and 3 wrong adds nothing.
		int bonus = lengthOfGuessedWord - numberOfGuessedWrongChars;
		if (bonus > 0) {
			user.score += bonus; // "rewarding"
			calculatedEotBonus = bonus;
		}
		// The win sound plays only when the word bonus is positive.
		if (configurationPlaySounds && calculatedEotBonus > 0) {
			getSounds().playSound(Sounds.SOUND_YOU_WIN);
		}

		// At the last level the level stays, so calculateCorrectQuestion later finds it solved and
		// ends the test.
		if (user.level < this.questionsArray.length) {
			user.level = user.level + 1;
			user.guessedLetters = "";
		}
		showBonusScreen();
	}

	private void onHasGuessedWrongChar() {
		numberOfGuessedWrongChars++;
	}

	/**
	 * Handles one letter from either input path, once per question, updating score, revealed cells
	 * and image opacity.
	 */
	private void onPressed(char c, boolean isHardwareKey) {

		Out.d("onPressed [" + c + "]");

		// letters may arrive from both the hardware keyboard and the on-screen letters, see addAvailableLetters
		synchronized (syncPressed) {

			// each letter is processed only once per question
			if (this.lettersPressed.indexOf(c) >= 0) {
				Out.d("Letter skipping processing [" + c + "] - already processed.");
				return;
			}

			TextView letterView = null;
			// A typed letter counts only if its on-screen view exists and is visible; a letter
			// already tapped, guessed or left out is hidden or absent, so it is rejected.
			if (isHardwareKey) {
				letterView = findViewById(AVAILABLE_LETTERS_ID_INDEX + c);
				if (letterView == null || letterView.getVisibility() != View.VISIBLE) {
					Out.d("Letter skipping processing [" + c + "] - not on screen.");
					return;
				}

				raiseLetterClickAnimation(letterView);
			}

			// Recorded before scoring so any later call with the same letter stops at the check
			// above.
			this.lettersPressed += c;

			Out.d("Letter processing [" + c + "]");

			boolean hit = false;
			// Every position holding the letter is revealed; matching uses the lowercase
			// diacritic-free answer while the cell shows the original character.
			char[] lwc = currentQuestion.answerLowerCasedNoDiacritics;
			for (int i = 0; i < lwc.length; i++) {
				char cc = lwc[i];
				if (cc == c) {

					addGuessedLetterToUser(cc);
					currentQuestion.setGuessedPosition(i);

					// Answer cells are looked up by id 1000 plus their position.
					TextView tv = findViewById(i+1000);
					FontUtil.setPrettyFont(this, tv);

					Animation an = AnimationUtils.loadAnimation(this, R.anim.alpha_0_to_1);
					char cToSet = currentQuestion.answer_as_char[i];
					tv.setText(cToSet+"");
					tv.startAnimation(an);

					hit = true;
				}
			}

			if (configurationPlaySounds) {
				if (hit) {
					getSounds().playSound(Sounds.SOUND_GOOD_CHAR);
				} else {
					getSounds().playSound(Sounds.SOUND_WRONG_CHAR);
				}
			}

			// One point lost per wrong letter and one gained per correct letter, however many
			// positions it fills.
			if (!hit) {
				user.score--;
				onHasGuessedWrongChar();
			} else {
				// points for guessing right
				user.score++;
			}

			setStats();

			// Completion is handled after this call returns, outside the lock.
			if (currentQuestion.hasGuessedAnswer()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						onHasGuessedAnswer();
					}
				});
			}

			ImageView iv = findViewById(R.id.iv);
			setQuestionImageAlpha(iv);
		}
	}

	/**
	 * Plays the press animation, then hides the view when it ends; a hidden letter also blocks its
	 * keyboard key in onPressed.
	 */
	private void raiseLetterClickAnimation(final View iv) {
		final Animation an = AnimationUtils.loadAnimation(iv.getContext(), R.anim.scale_down_and_up);

		iv.startAnimation(an);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				iv.setVisibility(View.GONE);
			}
		}, an.getDuration());
	}

	/**
	 * The view argument is not used; callers pass null or a button.
	 */
	final void raiseOnClickNextLevel(TextView ibLevel) {
		startNextQuestion();
	}

	/**
	 * Writes the whole user record, including level and guessed letters, so the session can
	 * resume.
	 */
	private void saveTest() {
		Out.d("Test.Save test level " + user.level);
		db.updateUser(user);
	}

	private int ROSIA_MONTANA_STARTING_LEVEL_BASE_ZERO = 188;

	/**
	 * Image opacity on the 0 to 255 scale that rises with each revealed letter and is 255 once
	 * every non-space letter is revealed.
	 */
	private int calculateQuestionImageAlpha() {
		int guessedLettersCount = currentQuestion.getCountOfGuessedLetters();
		int lettersCount = currentQuestion.answerLowerCasedNoDiacritics.length - currentQuestion.getCountOfWhiteSpaces();

		if (guessedLettersCount == lettersCount) {
			// fully :)
			return 255;
		}

		int alphaRangeReduction;
		int alphaStartReduction;

		// Higher difficulty lowers both start and range: difficulty 0 starts at 30, 1 at 10,
		// others at 5.
		switch (user.difficulty) {
			case 0 :
				alphaRangeReduction = 40;
				alphaStartReduction = 30;
				break;
			case 1 :
				alphaRangeReduction = 90;
				alphaStartReduction = 50;
				break;
			default :
				alphaRangeReduction = 150;
				alphaStartReduction = 55;
		}

		// Worked example: difficulty 0, 10 letters, 3 revealed gives start 30, step (195 - 40) /
		// 10 = 15 by integer division, so alpha 30 + 45 = 75.
		int alpha_min = 60 - alphaStartReduction;
		int alphaModifier = (195 - alphaRangeReduction) / lettersCount;

		int alpha = alpha_min;
		alpha += (alphaModifier * guessedLettersCount);
		return alpha;
	}

	private void setQuestionImageAlpha(ImageView iv) {
		iv.setAlpha(calculateQuestionImageAlpha());
		iv.invalidate();
	}

	/**
	 * Shows the level in the title, the score, and the star views only while the user has at least
	 * one star.
	 */
	private void setStats() {
		setTitleStatic(" - Nivelul " + this.user.level);

		TextView tv = findViewById(R.id.tvStatsScore);

		FontUtil.setPrettyFont(this, tv);
		tv.setText(this.user.score + "");

		if (user.starCount > 0) {
			tv = findViewById(R.id.tvStatsStar);
			tv.setVisibility(View.VISIBLE);
			tv = findViewById(R.id.tvStatsStarsCount);
			FontUtil.setPrettyFont(this, tv);
			tv.setVisibility(View.VISIBLE);
			tv.setText(" x" + user.starCount);
		} else {
			tv = findViewById(R.id.tvStatsStar);
			tv.setVisibility(View.GONE);
			tv = findViewById(R.id.tvStatsStarsCount);
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies the bundled bonus font; failures are only printed, leaving the default font.
	 */
	private void setBonusFontForTextView(TextView tv) {
		try{
			Typeface myTypeface =Typeface.createFromAsset(getAssets(), "fonts/curse_casual.ttf");
			tv.setTypeface(myTypeface);
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
	}


	/**
	 * Shows the bonus dialog when a word or star bonus was earned; either way details follow, with
	 * the flag true only after the dialog.
	 */
	private void showBonusScreen() {
		if (calculatedEotBonus <= 0 && calculatedEotStarBonus <= 0) {
			showQuestionDetails(false);
			return;
		}

		final AlertDialog dialogBonus = ThemeUtil.createAlertDialog(this);
		View alertBonusFromDialogLayout = getLayoutInflater().inflate(R.layout.alert_bonus,  null);

		String pointsText = "";
		// Exactly 1 point uses the singular string; any other count, including 0 when only the
		// star bonus applies, fills the plural pattern.
		if (calculatedEotBonus == 1) {
			pointsText = this.getResources().getString(R.string.test_bonus_point);
		} else {
			pointsText = MessageFormat.format(this.getResources().getString(R.string.test_bonus_points), calculatedEotBonus);
		}
		TextView tvBonus = alertBonusFromDialogLayout.findViewById(R.id.tvIstoriaRomanilorBonusText);
		FontUtil.setPrettyFont(this, tvBonus);
		tvBonus.setText(pointsText);

		View bonusLayout = alertBonusFromDialogLayout.findViewById(R.id.layoutIstoriaRomanilorBonus);
		// The star section appears only with a star bonus and shows its value.
		if (calculatedEotStarBonus > 0) {
			bonusLayout.setVisibility(View.VISIBLE);
			tvBonus = bonusLayout.findViewById(R.id.tvIstoriaRomanilorBonusScoreText);
			tvBonus.setText("" + calculatedEotStarBonus);

			tvBonus = bonusLayout.findViewById(R.id.tvIstoriaRomanilorBonusHeaderText2);
			setBonusFontForTextView(tvBonus);
		} else {
			bonusLayout.setVisibility(View.GONE);
		}

		String congrats = this.getResources().getString(R.string.game_congratulations);
		// The resource holds comma-separated phrases; the split also trims spaces around commas,
		// and one phrase is picked at random.
		String[] congratsPhrases = congrats.split("\\s*,\\s*");
		int r = new Random().nextInt(congratsPhrases.length);
		tvBonus = alertBonusFromDialogLayout.findViewById(R.id.tvIstoriaRomanilorBonusHeaderText1);
		tvBonus.setText(congratsPhrases[r] + "!");

		setBonusFontForTextView(tvBonus);

		dialogBonus.setView(alertBonusFromDialogLayout);
		dialogBonus.setCanceledOnTouchOutside(true);
		// However the dialog closes, dismissal leads to the details screen.
		dialogBonus.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				showQuestionDetails(true);
			}
		});

		// Closes the dialog after 3 seconds if it is still open, which also fires the dismiss
		// listener.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (dialogBonus.isShowing()) {
					try {
						dialogBonus.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, 3*1000);

		dialogBonus.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the details screen, including back, moves on to the next question.
		if (requestCode == QUESTION_DETAILS_SCREEN) {
			raiseOnClickNextLevel(null);
		}
	}

	/**
	 * Enters details mode; details shorter than 4 characters after trimming skip straight to the
	 * next question.
	 */
	private void showQuestionDetails (boolean raisedOnEndOfBonusScreen) {
		this.inQuestionDetailsMode = true;
		if (this.currentQuestion.details.trim().length() < 4) {
			this.startNextQuestion();
			return;
		}

		Intent i = new Intent(Test.this, QuestionDetails.class);
		i.putExtra("_id", user.rowId);
		// Passes the current level only when coming from the bonus dialog, otherwise -1.
		i.putExtra("level", raisedOnEndOfBonusScreen ? user.level : -1);
		Test.this.startActivityForResult(i, QUESTION_DETAILS_SCREEN);
	}

	private int getPixels(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Removes the details layout if present, builds the next question and makes the game layouts
	 * visible again.
	 */
	private void startNextQuestion() {
		LinearLayout llQd = findViewById(R.id.layoutQuestionDetails);
		if (inQuestionDetailsMode && llQd != null) {
			FrameLayout fl = findViewById(R.id.layoutFrame);
			fl.removeView(llQd);
		}
		startQuestion();

		LinearLayout all = findViewById(R.id.layoutData);
		all.setVisibility(View.VISIBLE);
		all = findViewById(R.id.layoutQuestionAndStats);
		all.setVisibility(View.VISIBLE);
	}

	/**
	 * Counters are reset before the question is chosen; the user is saved only when a question
	 * remains, and details mode ends before the new screen is built.
	 */
	private void startQuestion() {
		numberOfGuessedWrongChars = 0;
		lettersPressed = ""; // this is for the synchronized method onPressed.

		calculateCorrectQuestion();

		if (currentQuestion == null) {
			Out.d("Test -> End of test.");
			onEndOfTest();
			return;
		}
		saveTest();

		inQuestionDetailsMode = false;

		addAvailableLetters();
		addLettersToBeGuessed();
		addQuestionText();

	    addQuestionImage();

	    setStats();
		setCheats();

	    LinearLayout availableLetters = findViewById(R.id.layoutAvailableLetters);
	    availableLetters.requestFocus();

		// The tip toast appears on levels 2, 4 and 6.
		if (this.user.level > 0 && this.user.level < 7 && this.user.level % 2 == 0) {
			Toast.makeText(this, R.string.tip_question_details_read_image_fullscreen, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows the plain answer in its own view only while Cheats.ENABLED is set.
	 */
	private void setCheats() {
		TextView tv = findViewById(R.id.tvIstoriaRomanilorCheat);
		if (Cheats.ENABLED) {
			tv.setText(currentQuestion.answer_as_string);
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * Closes the database, stops downloads and frees the bitmap and sounds.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Out.d("Test.onDestroy");
		if (db != null) {
			Out.d("Test.onDestroy -> closing database");
			db.close();
		}
		if (downloader != null) {
			Out.d("Test.onDestroy -> stopping image download");
			downloader.stopDownloading();
		}
		if (downloadedTempImage != null) {
			downloadedTempImage.recycle();
			downloadedTempImage = null;
		}
		if (sounds != null) {
			sounds.release();
		}
	}

	/**
	 * Saves progress whenever the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Out.d("Test.onPause");
		saveTest();
	}

	/**
	 * Sound player created only when a sound is first needed, and released in onDestroy.
	 */
	private Sounds getSounds () {
		if (sounds == null) {
			sounds = new Sounds(this);
		}
		return sounds;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Out.d("Test.onResume");

		String playSounds = Pref.get("preference_sound_key");
		Out.d("preference_sound_key = " + playSounds);
		// The sound setting is read on each resume; only the exact value "Yes" enables sounds.
		configurationPlaySounds = "Yes".equals(playSounds);
	}
}
