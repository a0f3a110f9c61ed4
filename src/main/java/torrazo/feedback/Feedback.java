/*
 * Feedback form activity that styles its texts, keeps a live character counter and sends the
 * trimmed input as negative feedback for the feature named in the launching intent. A send needs
 * at least 12 trimmed characters and runs on a worker thread through FeedbackService. The returned
 * string decides the outcome: null shows a success toast and closes the form, anything else shows
 * an error toast. Pressing back with unsent text asks before discarding it.
 */
package torrazo.feedback;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnerix.ActivityBase;
import com.google.android.material.button.MaterialButton;
import com.ir.PrefDynamic;
import com.ir.R;
import com.ir.ThemeUtil;

import java.text.MessageFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Feedback extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_feedback);

        TextView textView = findViewById(R.id.tvFeedbackWarning);
        setTextViewAppearance(textView);

        textView = findViewById(R.id.tvFeedbackTitle);
        setTextViewAppearance(textView);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);

        textView = findViewById(R.id.tvFeedbackDescription);
        setTextViewAppearance(textView);

        TextView tvFeedbackChars = findViewById(R.id.tvFeedbackChars);
        setTextViewAppearance(tvFeedbackChars);
        // Fills the feedback_chars pattern with the current length and the fixed 500, so the
        // counter starts at 0 before any typing.
        tvFeedbackChars.setText(
                MessageFormat.format(
                        getString(R.string.feedback_chars),
                        0,
                        500
                )
        );

        final EditText et = findViewById(R.id.etFeedbackInput);
        setTextViewAppearance(et);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed from the full text after every edit, so pasting or deleting updates
                // it too; for example, typing "hello" formats 5 with 500.
                String chars = MessageFormat.format(
                        getString(R.string.feedback_chars),
                        s.toString().length(),
                        500
                );
                tvFeedbackChars.setText(chars);
            }
        });

        final MaterialButton btn = findViewById(R.id.btnFeedbackSend);
        ThemeUtil.setBackgroundTintList(btn, ThemeUtil.getThemeAccentColor(this));
        setTextViewAppearance(btn);
        btn.setTextColor(ThemeUtil.getColorPrimary(this));
        // valueOf throws if the extra is missing or is not an enum name, so the launcher must put
        // the RatingFeature name under "ratingFeature", as RatingSheet does.
        final RatingFeature ratingFeature = RatingFeature.valueOf(
                getIntent().getStringExtra("ratingFeature")
        );
        // Explicit reference used as the Context for the service call and the toasts inside the
        // worker lambda.
        final Feedback feedback = this;
        btn.setOnClickListener(v -> {
            final String feedbackString = et.getText().toString().trim();

            // Input shorter than 12 characters after trimming, including empty input, marks the
            // field with an error and sends nothing; for example, "  too short " trims to 9
            // characters and is rejected.
            if (feedbackString.isEmpty() || feedbackString.length() < 12) {
                et.setError(getString(R.string.feedback_empty_dialog_content));
                return;
            }

            // The network call blocks, so it runs on a fresh single-thread executor; Toasts are
            // posted back to the main looper because they must be shown from the UI thread. The
            // executor is shut down at once, so its thread ends after the task.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                // Returns null on success, the server's statusText when the reply has one, or an
                // empty string when any step throws.
                String error = FeedbackService.sendFeedbackToServer_DoNotCallThisOnMainThread(
                        feedback,
                        ratingFeature,
                        Sentiment.negative,
                        feedbackString.trim()
                );

                if (error == null) // success
                {
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(
                            feedback,
                            getString(R.string.feedback_sent),
                            Toast.LENGTH_LONG
                    ).show());
                    finish();
                } else {
                    // An empty error string comes from an exception while sending or parsing and
                    // falls back to the generic error text; any other string is the server's own
                    // message.
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(
                            feedback,
                            error.isEmpty() ? getString(R.string.feedback_error_dialog_content) : error,
                            Toast.LENGTH_LONG
                    ).show());
                }
            });
            executor.shutdown();
        });
    }

    /**
     * Pref is inherited from ActivityBase and drives the font PrefDynamic applies.
     */
    private void setTextViewAppearance(TextView tv) {
        PrefDynamic.setFont(tv, Pref);
    }

    @Override
    public void onBackPressed() {
        final EditText et = findViewById(R.id.etFeedbackInput);
        // An empty field has nothing to lose, so back works normally; any text, even spaces,
        // brings up the confirmation.
        if (et.getText().length() == 0) {
            super.onBackPressed();
            return;
        }

        AlertDialog alert = ThemeUtil.createAlertDialog(this);
        alert.setTitle(R.string.feedback_dismiss_input_title);
        alert.setMessage(getString(R.string.feedback_dismiss_input_content));
        // Cancelling the dialog, for example by tapping outside it, keeps the form and its text.
        alert.setCancelable(true);

        alert.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(R.string.global_dialog_dismiss),
                (dialogInterface, which) -> {
                    alert.dismiss();
                    // Discards the text by closing the activity without sending anything.
                    finish();
                }
        );
        alert.setButton(AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.global_dialog_cancel),
                (dialogInterface, which) -> {
                    alert.dismiss();
                }
        );

        alert.show();
    }
}
