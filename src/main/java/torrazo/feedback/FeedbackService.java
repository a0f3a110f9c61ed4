/*
 * Drives the rating and feedback flow. It opens the rating sheet only when online and the
 * seven-day date check passes, stamping the date first. It also runs the Play in-app review and
 * posts feedback to the server. A send builds a nested map with app id, feature, sentiment and
 * text, turns it into JSON and posts it to the remote feedback script. The reply becomes a string
 * where null means success, an empty string means failure, and other text is the server's message.
 */
package torrazo.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selnerix.DateUtil;
import com.selnerix.Debug;
import com.selnerix.NetUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.ir.R;

import torrazo.AppId;
import torrazo.UserAgentTitle;
import torrazo.models.Json;
import torrazo.models.NetUtilsModels;
import torrazo.models.RemoteConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;

import org.json.JSONObject;

public class FeedbackService {
    /**
     * Prefix for processResponse's error log.
     */
    private static final String _className = "FeedbackService";

    public static void showRatingSheetIfPossible(final Context context, RatingFeature feature) {
        // When offline, the stored date is left untouched, so a later call made online can still
        // show the sheet.
        if (!NetUtils.hasInternet(context)) return;

        Boolean showedRecently = DateUtil.havePassedDays(
                context,
                context.getString(R.string.pref_feedback_showed_date_key),
                7
        );

        // Null from the date helper counts like true. The date is stamped before launching, so the
        // sheet counts as shown even if the user leaves it at once.
        if (showedRecently == null || showedRecently) {
            DateUtil.storeDateTimeNow(
                    context,
                    context.getString(R.string.pref_feedback_showed_date_key)
            );

            Debug.d("Will show rating dialog.");
            showRatingFullScreen(context, feature);
        }
    }

    private static void showRatingFullScreen(final Context context, RatingFeature feature) {
        Intent intent = new Intent(context, RatingSheet.class);
        // The feature travels as its enum name; RatingSheet and Feedback rebuild it with valueOf.
        intent.putExtra("ratingFeature", feature.toString());
        context.startActivity(intent);
    }

    /**
     * Requests a Play review flow and launches it on success, then finishes the activity. The
     * completion listener cannot tell whether a review was given.
     */
    public static void callInAppReview(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();

        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // OK, we got it
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();

                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(task3 -> {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, and whether the review dialog shows. Just continue with
                    // your app.

                    Debug.d("Requesting review flow succeeded");
                    activity.finish();
                });
            } else {
                // There was some problem, log or handle the error code
                ReviewException exception = (ReviewException) task.getException();
                Debug.dAsEx("Requesting review flow failed: " + exception.getErrorCode());
                // Both branches finish the activity, so the caller closes once the request
                // completes, whatever the outcome.
                activity.finish();
            }
        });
    }

    /**
     * Fire-and-forget wrapper: the status string returned by the worker is dropped, so callers get
     * no success or error signal.
     */
    public static void sendFeedbackToServerNewThread(
            final Context context,
            final RatingFeature feature,
            final Sentiment sentiment,
            final String text
    ) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> sendFeedbackToServer_DoNotCallThisOnMainThread(
                context,
                feature,
                sentiment,
                text
        ));
        // its thread ends once the task is done
        executor.shutdown();
    }

    /**
     * Blocks on network I/O and so needs a worker thread. Every exception is caught and logged
     * with whatever body was read, and the method then returns an empty string.
     */
    public static String sendFeedbackToServer_DoNotCallThisOnMainThread(Context context, RatingFeature feature, Sentiment sentiment, String text) {
        String body = null;

        try {
            Map<String, Object> payload = new HashMap<>();
            // The real fields go under "json" next to "gz": false, giving
            // {"gz":false,"json":{"appName":…,"id":…,"feature":…,"sentiment":…,"text":…}}; HashMap
            // gives no fixed key order.
            payload.put("gz", false);

            Map<String, Object> dataPayload = new HashMap<>();
            dataPayload.put("appName", UserAgentTitle.APP_NAME);
            // The id is the value last stored by AppId.setAppId.
            dataPayload.put("id", new AppId().getAppId(context));
            dataPayload.put(FeedbackJson.feature, feature.toString());
            dataPayload.put(FeedbackJson.sentiment, sentiment.toString());
            // The text can be null, which is what RatingSheet's positive send passes.
            dataPayload.put(FeedbackJson.text, text);
            dataPayload.putAll(new HashMap<>()); // any other data
            payload.put("json", dataPayload);

            String payloadString = Json.toString(payload);
            Debug.d("FeedbackService.sendFeedbackToServer payload: " + payloadString);

            Response response = NetUtilsModels.makeNetworkPost(
                    context,
                    RemoteConfiguration.feedbackAddScript,
                    payloadString
            );

            // A null reply or an invalid status throws here, ends in the catch, and gives an empty
            // string.
            NetUtilsModels.throwForNullResponseOrInvalidCode(response);
            // The body is read in full before it is closed; keeping it in the outer variable lets
            // the catch log it if a later step throws.
            body = response.body().string();
            response.body().close();

            Debug.d("FeedbackService.sendFeedbackToServer server response: " + body);

            return processResponse(context, body);
        } catch (Exception e) {
            Debug.ex("FeedbackService.sendFeedbackToServer body: " + body, e);
            return "";
        }
    }

    /**
     * A body that starts with "{" and holds statusText returns that text; plain text or a JSON
     * object without statusText returns null, which callers treat as success. For example,
     * {"statusText":"Rejected"} gives "Rejected", "OK" gives null, and malformed JSON such as
     * "{oops" throws inside and gives "".
     */
    static String processResponse(Context context, String responseBody) {
        try {
            if (responseBody.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(responseBody);
                if (jsonObject.has("statusText")) {
                    return jsonObject.getString("statusText");
                }
            }

            return null;
        } catch (Exception e) {
            Debug.ex(_className + ".processResponse body: " + responseBody, e);
            return "";
        }
    }
}
