/*
 * Checks when the question-details screen offers the rating sheet and what each sheet button does.
 * payload validates the feedback POST and parses its URL-encoded payload field as JSON; the
 * feedback tests reuse it. The happy button is followed through the POST to the local server and
 * the logged review-flow failure until the sheet finishes. The not-happy button is checked to hand
 * over to Feedback.
 */
package com.ir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;
import torrazo.AppId;
import torrazo.feedback.Feedback;
import torrazo.feedback.RatingSheet;

/** J7's rating prompt and J10, the rating sheet. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest extends NetTestBase {

    /** The payload form field of the feedback POST, checked to be one. */
    public static JSONObject payload(RecordedRequest r) throws Exception {
        // The request must be a POST to the feedback script, and its body must begin with
        // "payload="; those 8 characters are skipped before URL-decoding the JSON.
        assertEquals("POST /istoria/feedback_add.php", r.getMethod() + " " + r.getPath());
        String body = r.getBody().readUtf8();
        assertTrue(body, body.startsWith("payload="));
        return new JSONObject(URLDecoder.decode(body.substring(8), "UTF-8"));
    }

    private Intent details(int userId, int level) {
        Intent i = new Intent(ctx, QuestionDetails.class).putExtra("_id", userId).putExtra("level", level);
        // Returns the activity that QuestionDetails started during setup, or null if it started
        // none.
        return shadowOf(Robolectric.buildActivity(QuestionDetails.class, i).setup().get()).getNextStartedActivity();
    }

    @Test
    public void detailsPastThresholdOfferRatingSheet() throws Exception {
        // Stores an app id so it can be compared with the id sent in the payload.
        new AppId().setAppId(ctx);
        User user = userAtLevel(5);

        // With the user at level 5, details at level 3 starts nothing and details at level 4
        // starts the sheet; the third call shows the prompt is not repeated.
        assertNull(details(user.rowId, 3));
        Intent sheet = details(user.rowId, 4);
        assertEquals(RatingSheet.class.getName(), sheet.getComponent().getClassName());
        assertNull("not again within 7 days", details(user.rowId, 4));

        RatingSheet happy = Robolectric.buildActivity(RatingSheet.class, sheet).setup().get();
        happy.findViewById(R.id.btnRatingSheetHappy).performClick();
        assertEquals(ctx.getString(R.string.rating_sheet_after_chosen_happy), ShadowToast.getTextOfLatestToast());
        // After the happy tap the toast is shown, but the sheet stays open until the review
        // request fails with -1 and is logged; only then does it finish.
        assertFalse("stays up for the review flow", happy.isFinishing());
        JSONObject p = payload(server.takeRequest(10, TimeUnit.SECONDS));
        // The gz flag is false, and the json object carries the app name, the app id, the feature
        // and a positive sentiment, with a null text.
        assertEquals(false, p.get("gz"));
        JSONObject json = p.getJSONObject("json");
        assertEquals("IR " + new AppId().getAppId(ctx) + " questionDetails positive",
                json.get("appName") + " " + json.get("id") + " " + json.get("feature") + " " + json.get("sentiment"));
        assertTrue(json.isNull("text"));
        await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("Requesting review flow failed: -1")));
        assertTrue(happy.isFinishing());

        // A second sheet built from the same intent; the not-happy button passes the feature on to
        // Feedback and finishes the sheet.
        RatingSheet notHappy = Robolectric.buildActivity(RatingSheet.class, sheet).setup().get();
        notHappy.findViewById(R.id.btnRatingSheetNotHappy).performClick();
        Intent feedback = shadowOf(notHappy).getNextStartedActivity();
        assertEquals(Feedback.class.getName(), feedback.getComponent().getClassName());
        assertEquals("questionDetails", feedback.getStringExtra("ratingFeature"));
        assertTrue(notHappy.isFinishing());
    }
}
