/*
 * Shows a question full screen, as text or as an image, and closes when the user taps it. The mode
 * comes from the launching intent's extras: a "TEXT" string selects text mode, otherwise
 * "IS_IMAGE" must be true. An image comes from the bitmap DownloadImageOkHttp3 keeps in a static
 * field, from a resource id, or from a file found through Downloader, in that order of preference.
 * A bitmap decoded from a file is kept in a field and recycled when replaced or when the activity
 * is destroyed.
 */
package com.ir;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnerix.ActivityBase;
import com.selnerix.Out;

import java.io.File;
import java.io.FileInputStream;

public class QuestionDetailsFullscreen extends ActivityBase {

    private String className = "QuestionDetailsFullscreen";
    /**
     * Bitmap decoded from a file by LoadImageFromSdCard; only this one is recycled here, never the
     * shared cached bitmap.
     */
    private Bitmap downloadedTempImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, since Android accepts window
        // features only before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        String question_text;
        int res_id;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // ========================= Open in text mode

            question_text = extras.getString("TEXT");
            // A present TEXT extra wins over every image extra.
            if (question_text != null) {

                setContentView(R.layout.question_details_fullscreen_text);

                TextView tvQuestion = findViewById(R.id.tvQuestion);
                tvQuestion.setText(question_text);

                showTextWidget(true);

                tvQuestion.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });

            } else {

                // ========================= Open in image mode

                boolean isImage = extras.getBoolean("IS_IMAGE");
                // With neither a TEXT string nor IS_IMAGE set there is nothing to show, so the
                // activity closes at once.
                if (isImage == false) {
                    finish();
                    return;
                }

                setContentView(R.layout.question_details_fullscreen_image);

                res_id = extras.getInt("RES_ID");
                int alpha = extras.getInt("ALPHA");
                String imageName = extras.getString("IMAGE_NAME");
                boolean isImageCached = extras.getBoolean("IN_CACHE");

                showTextWidget(false);
                ImageView ivImage = findViewById(R.id.iv);

                // =================================================================================
                // show cached image downloaded from the internet
                // =================================================================================

                if (isImageCached) {

                    // Set even when the shared bitmap is null, which leaves the view empty before
                    // the error toast below.
                    ivImage.setImageBitmap(DownloadImageOkHttp3.cachedImageFromInternet);

                    if (DownloadImageOkHttp3.cachedImageFromInternet == null) {

                        try {

                            String message = getResources().getString(R.string.error_downloading_image) + " " + imageName;

                            if (DownloadImageOkHttp3.lastException != null) {
                                // The base download URL is removed from the exception text before
                                // it is appended to the message.
                                message += "\n\n" + DownloadImageOkHttp3.lastException.toString().replace(Downloader.baseDownloadUrl, "");
                            }

                            Toast.makeText(QuestionDetailsFullscreen.this, message, Toast.LENGTH_LONG).show();

                        } catch (Exception e) {
                            // A failure while building or showing the toast is only logged.
                            Out.ex(e);
                        }
                    }

                    // =================================================================================
                    // show image from resources
                    // =================================================================================

                } else if (res_id != 0) {

                    ivImage.setImageResource(res_id);

                    // =================================================================================
                    // load from SD card
                    // =================================================================================

                } else {
                    // the file is usable only if it exists and is not empty
                    boolean isImageNeedToBeLoaded = false;

                    Downloader downloader = new Downloader(QuestionDetailsFullscreen.this);
                    File nameFile = downloader.getFileUsingPath(imageName);

                    // Example: a missing file or a zero-length file sets the flag and the view
                    // keeps no image; only a file of at least one byte is decoded.
                    if (nameFile.exists()) {
                        if (nameFile.length() == 0) {
                            isImageNeedToBeLoaded = true;
                        }
                    } else {
                        isImageNeedToBeLoaded = true;
                    }

                    if (!isImageNeedToBeLoaded) {
                        LoadImageFromSdCard(nameFile);
                        Out.d(className + ". addQuestionImage -> loaded " + imageName);

                        // Stays null when decoding fails or the data is not an image, so the view
                        // is then left empty.
                        if (downloadedTempImage != null) {
                            ivImage.setImageBitmap(downloadedTempImage);
                        }
                    }

                }

                ivImage.setAlpha(alpha);
                ivImage.invalidate();

                ivImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            // =========================

            int user_level = extras.getInt("USER_LEVEL");

            // The close hint shows for even levels below 6 and for multiples of 11 above 10.
            // Examples: 0, 2, 4 and 22 show it; 5 and 12 do not. A missing USER_LEVEL reads as 0
            // and so shows it.
            if ((user_level < 6 && user_level % 2 == 0) || (user_level > 10 && user_level % 11 == 0)) {
                Toast.makeText(QuestionDetailsFullscreen.this, R.string.tip_question_details_close_window, Toast.LENGTH_LONG).show();
            }

            // =================================================================================

            LinearLayout layoutQuestion = findViewById(R.id.layoutQuestion);

            // Checked for null so a layout without this container is accepted; when it exists,
            // tapping it also closes the screen.
            if (layoutQuestion != null) {
                layoutQuestion.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (downloadedTempImage != null) {
            downloadedTempImage.recycle();
            downloadedTempImage = null;
        }
    }

    // =============================================================================================

    private void LoadImageFromSdCard(File nameFile) {
        // The old bitmap is recycled and the field cleared first, so a failed decode leaves null
        // rather than a recycled bitmap.
        if (downloadedTempImage != null) {
            downloadedTempImage.recycle();
            downloadedTempImage = null;
        }

        try {
            FileInputStream streamIn = new FileInputStream(nameFile);
            downloadedTempImage = BitmapFactory.decodeStream(streamIn);
            streamIn.close();

        } catch (Exception e) {
            // Open or decode errors are logged and leave downloadedTempImage null.
            Out.ex(e);
        }
    }

    private void showTextWidget(Boolean b) {
    }
}
