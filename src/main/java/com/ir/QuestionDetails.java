/*
 * Screen that shows the explanation and picture for the question the user has just answered. It
 * reads the user id and level from the Intent extras, loads that User through DbAdapter, and
 * builds a Question from the string array entry chosen by the user's level. The button returns
 * RESULT_OK with an empty Intent and closes the screen. Once the level is past a threshold from
 * Remote Config, a rating sheet may be offered.
 */
package com.ir;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnerix.ActivityBase;
import com.selnerix.Out;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import torrazo.feedback.FeedbackService;
import torrazo.feedback.RatingFeature;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class QuestionDetails extends ActivityBase{
    private Question question;
    private DbAdapter db;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
        // getExtras returns null when the Intent has no extras, and getInt returns 0 for a missing
        // key.
        int id = extras.getInt("_id");
		int level = extras.getInt("level");
		
		db = new DbAdapter(this);
		db.open();
		// The database is opened only for this single read and is closed straight away.
		user = db.getUserObj(id);
		db.close();
		
		Resources res = getResources();        
		CharSequence[] arrQuestions = res.getTextArray(R.array.questions_question_array);

		// The index is user.level - 2, so level 2 picks the first entry. The Intent's level extra
		// is used only for the rating check below.
		question = new Question(arrQuestions[user.level - 2].toString());
		
		setContentView(R.layout.question_details2);
		
		TextView tv = findViewById(R.id.tvQuestion);
		tv.setText(question.details);
		FontUtil.setPrettyFont(this, tv);
		
		Button btnNextLevel = findViewById(R.id.btnNextLevel);
		FontUtil.setPrettyFont(this, btnNextLevel);
		
		btnNextLevel.setOnClickListener(new View.OnClickListener() {
				
			public void onClick(View v) {
				Intent mIntent = new Intent();								
				QuestionDetails.this.setResult(RESULT_OK, mIntent);
				QuestionDetails.this.finish();			
			}
		});

        setImage();

        // The threshold is read as a long. Until a fetch has been activated, this is the default
        // set in Main, or 0 if that key has no default.
        if(level > FirebaseRemoteConfig.getInstance().getLong("askRatingAfterCountOfQuestions")) {
            FeedbackService.showRatingSheetIfPossible(this, RatingFeature.questionDetails);
        }
    }

    private void setImage() {
        final ImageView imageView = findViewById(R.id.ivQuestion);

        final String imageNameTmp = question.imageName;
        // A name shorter than 4 characters means there is no image, so an empty name hides the
        // view.
        if(imageNameTmp.length() < 4){
            imageView.setVisibility(View.GONE);
        } else {
            final String imageName = "q_" + imageNameTmp;
            // The bundled drawable is looked up as "q_" plus the name. getIdentifier returns 0
            // when no such resource exists.
            int id = getResources().getIdentifier("com.ir:drawable/" + imageName, null, null);
            int resId = id;

            if(id == 0) {
                Out.d("No image found in resources, [" + imageName + "]. defaulting.");
                // The placeholder is shown first, so the view is not blank while the downloaded
                // file is tried.
                resId = getResources().getIdentifier("com.ir:drawable/no_image", null, null);
            }

            imageView.setImageResource(resId);

            // not bundled in resources: try the downloaded copy
            if(id == 0) {
                // The file lookup uses the raw image name, without the "q_" prefix.
                final File imageFile = new Downloader(this).getFileUsingPath(question.imageName);

                Bitmap  bm = null;
                if (imageFile.exists() &&  imageFile.length() != 0) {
                    try {
                        InputStream is = new FileInputStream(imageFile);
                        // decodeStream returns null for data it cannot decode, and that null hides
                        // the view below.
                        bm = BitmapFactory.decodeStream(is);
                        is.close();
                    } catch (FileNotFoundException fnfe){
                        Out.w("LoadImageFromSdCard: Did not find image for loading from sdcard - fnf. " + imageFile);
                    }
                    catch(Exception ex){
                        Out.ex(ex);
                    }
                }

                // If no bitmap was loaded, the view is hidden, even though the placeholder was set
                // earlier.
                if(null != bm)
                    imageView.setImageBitmap(bm);
                else
                    imageView.setVisibility(View.GONE);
            }
        }
    }
}
