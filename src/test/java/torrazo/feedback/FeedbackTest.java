/*
 * Drives the feedback screen against the local server. Text that is too short is rejected before
 * any request, the reply to each send decides the toast, and a plain success finishes the screen.
 * processResponse is also called directly: it returns null for "ok" and for a JSON status of ok,
 * the statusText of a JSON error, and an empty string for text that is not JSON.
 */
package torrazo.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ir.NetTestBase;
import com.ir.R;
import com.ir.RatingTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

/** J11: Feedback and FeedbackService. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends NetTestBase {
    /**
     * Must match the path that RatingTest.payload checks.
     */
    private static final String SCRIPT = "/istoria/feedback_add.php";

    private void sendAndAwaitToast(Feedback f, String toast) throws Exception {
        // Toasts are reset so the wait cannot be satisfied by the toast of a previous send.
        ShadowToast.reset();
        f.findViewById(R.id.btnFeedbackSend).performClick();
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void feedbackChecksLengthPostsAndShowsTheReply() throws Exception {
        Feedback f = Robolectric.buildActivity(Feedback.class,
                new Intent(ctx, Feedback.class).putExtra("ratingFeature", "questionDetails")).setup().get();
        EditText et = f.findViewById(R.id.etFeedbackInput);
        et.setText("prea scurt");
        // The counter shows the typed length over the maximum: "prea scurt" is 10 of 500
        // characters.
        assertEquals("10/500", ((TextView) f.findViewById(R.id.tvFeedbackChars)).getText().toString());
        f.findViewById(R.id.btnFeedbackSend).performClick();
        // The ten-character text is rejected with an error on the field and is never sent, as the
        // later request count of 1 confirms.
        assertEquals(f.getString(R.string.feedback_empty_dialog_content), et.getError().toString());

        String text = "Întrebările sunt prea grele";
        et.setText(text);
        // A JSON reply with statusText has that text shown as the toast.
        served.put(SCRIPT, new MockResponse().setBody("{\"statusText\":\"Limită atinsă\"}"));
        sendAndAwaitToast(f, "Limită atinsă");
        JSONObject json = RatingTest.payload(server.takeRequest(10, TimeUnit.SECONDS)).getJSONObject("json");
        assertEquals("questionDetails negative " + text,
                json.get("feature") + " " + json.get("sentiment") + " " + json.get("text"));
        assertEquals("the short text was not sent", 1, server.getRequestCount());

        // An HTTP 500 reply shows the generic error toast and leaves the screen open, so the same
        // text can be sent again.
        served.put(SCRIPT, new MockResponse().setResponseCode(500));
        sendAndAwaitToast(f, f.getString(R.string.feedback_error_dialog_content));
        assertFalse(f.isFinishing());

        // Back opens a confirmation dialog instead of finishing; it is dismissed so the test can
        // continue.
        f.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        assertFalse(f.isFinishing());
        confirm.dismiss();

        // A plain "ok" body shows the sent toast, and the screen then finishes.
        served.put(SCRIPT, new MockResponse().setBody("ok"));
        sendAndAwaitToast(f, f.getString(R.string.feedback_sent));
        await(f::isFinishing);
    }

    @Test
    public void processResponseBranches() {
        assertNull(FeedbackService.processResponse(ctx, "ok"));
        assertNull(FeedbackService.processResponse(ctx, "{\"status\":\"ok\"}"));
        assertEquals("Eroare", FeedbackService.processResponse(ctx, "{\"statusText\":\"Eroare\"}"));
        assertEquals("", FeedbackService.processResponse(ctx, "{nu e json"));
    }
}
