/*
 * Two-button rating prompt that FeedbackService opens with a feature name in the intent. The happy
 * button shows a thank-you toast, starts the Play review flow, which later finishes this activity,
 * and sends positive feedback with no text in the background. The not-happy button passes the same
 * feature name on to the Feedback form and closes this sheet.
 */
package torrazo.feedback;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.selnerix.ActivityBase;
import com.google.android.material.button.MaterialButton;
import com.ir.PrefDynamic;
import com.ir.R;
import com.ir.ThemeUtil;

public class RatingSheet extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_rating_sheet);

        TextView textView = findViewById(R.id.tvRatingSheetTitle);
        setTextViewAppearance(textView);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);

        textView = findViewById(R.id.tvRatingSheetDescription);
        setTextViewAppearance(textView);

        final MaterialButton btnHappy = findViewById(R.id.btnRatingSheetHappy);
        ThemeUtil.setBackgroundTintList(btnHappy, ThemeUtil.getThemeAccentColor(this));
        setTextViewAppearance(btnHappy);
        btnHappy.setTextColor(ThemeUtil.getColorPrimary(this));

        final String ratingFeatureStr = getIntent().getStringExtra("ratingFeature");
        // valueOf throws when the extra is missing or unknown. The raw string is also kept so it
        // can be passed on unchanged to Feedback.
        final RatingFeature ratingFeature = RatingFeature.valueOf(ratingFeatureStr);

        final RatingSheet ratingSheet = this;
        btnHappy.setOnClickListener(v -> {
            Toast.makeText(
                    ratingSheet,
                    getString(R.string.rating_sheet_after_chosen_happy),
                    Toast.LENGTH_LONG
            ).show();

            // Review is started with this activity, which callInAppReview finishes once the flow
            // ends; the flow's result is only logged.
            FeedbackService.callInAppReview(this);
            // Runs on its own thread alongside the review flow, so the post may still be in
            // progress after this activity finishes; its result is not observed.
            FeedbackService.sendFeedbackToServerNewThread(
                    ratingSheet,
                    ratingFeature,
                    Sentiment.positive,
                    null
            );
        });

        final MaterialButton btnNotHappy = findViewById(R.id.btnRatingSheetNotHappy);
        ThemeUtil.setStrokeColor(btnNotHappy, ThemeUtil.getThemeAccentColor(this));
        // Outline-style button with the accent color only on the stroke and a white label, unlike
        // the tinted happy button.
        btnNotHappy.setTextColor(Color.WHITE);
        setTextViewAppearance(btnNotHappy);
        btnNotHappy.setOnClickListener(v -> {
            Intent intent = new Intent(ratingSheet, Feedback.class);
            intent.putExtra("ratingFeature", ratingFeatureStr);

            ratingSheet.startActivity(intent);

            // Finishing after starting Feedback means back from the form skips this sheet.
            finish();
        });
    }

    private void setTextViewAppearance(TextView tv) {
        PrefDynamic.setFont(tv, Pref);
    }
}
