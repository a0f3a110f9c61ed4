/*
 * Main screen shown at launch, where it gets the app ready and opens the other screens. onCreate
 * requests a title-less window and applies the preference defaults before super.onCreate. It then
 * sets the layout, sets up logging and the app id, counts app starts, and wires three controls.
 * Tapping the start label plays a scale animation and opens SelectUser when the animation ends.
 * The two icons open Preferences and About for a result. Last, a Firebase Remote Config fetch is
 * posted to the main thread and its values are activated if it succeeds. buttonIsDisabled is
 * shared by onClick and the animation listener, and it blocks repeated taps until the animation
 * has finished.
 */
package com.ir;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnerix.ActivityBase;
import com.selnerix.ApplicationVersion;
import com.selnerix.Out;
import com.selnerix.versiondependentvariables.VersionDependentVariablesSerialization;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import torrazo.AppId;

public final class Main extends ActivityBase implements View.OnClickListener {

    private Context context;
    private static final int REQUEST_CODE_PREFERENCES = 1;
    private static final int REQUEST_CODE_ABOUT = 2;
	private TextView tvStart;
	private ImageView ivAbout;
    private ImageView ivPreferences;

    public void onClick(View v) {
        // A tap that comes while an earlier press animation is still running is ignored. The flag
        // is cleared only in onAnimationEnd, so rapid taps cannot open SelectUser twice.
        if (buttonIsDisabled) return;

        buttonIsDisabled = true;

        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.scale_down_and_up_small);
        myAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // The next screen starts only after the press animation ends, so the user sees the
                // feedback first. context is assigned in onCreate, before any click can arrive.
                startActivity(new Intent(context, SelectUser.class));

                buttonIsDisabled = false;
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        v.startAnimation(myAnim);
    }

    /**
     * Defaults to false. onClick sets it to true and the animation listener resets it.
     */
    private boolean buttonIsDisabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is set, so this call
        // comes before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // With readAgain set to true, the XML defaults are read again on every start. Keys that
        // already hold a value keep it.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, true);

        super.onCreate(savedInstanceState);

        this.context = this;

        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.scale_down_and_up_small);
        if(myAnim == null) return;

        setContentView(R.layout.main);

        Out.TAG = "Istoria Romanilor";
        Out.logToSend = "";

        new AppId().setAppId(this);
        VersionDependentVariablesSerialization.increaseNumberOfAppStarts(this);

        setTitleStatic();

        tvStart = findViewById(R.id.tvStart);
        tvStart.setOnClickListener(this);
        // The start label runs this animation once as it appears. onClick loads its own instance
        // with a listener, so this playback never starts SelectUser.
        tvStart.startAnimation(myAnim);

        ivPreferences = findViewById(R.id.ivPreferences);
        ivPreferences.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Different request codes (1 and 2) let a result handler tell a return from
                // Preferences apart from a return from About.
                startActivityForResult(new Intent(Main.this, Preferences.class), REQUEST_CODE_PREFERENCES);
            }
        });

        ivAbout = findViewById(R.id.ivAbout);
        ivAbout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(Main.this, About.class), REQUEST_CODE_ABOUT);
            }
        });

        ivAbout.setColorFilter(Color.RED);
        ivPreferences.setColorFilter(Color.RED);

        // Remote Config is set up only after the UI is wired. Any exception inside it is
        // swallowed, so a config problem cannot stop startup.
        setupFirebaseRemoteConfig();
    }

    private void setupFirebaseRemoteConfig() {
        try {
            final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // 12 * 60 * 60 = 43200 seconds, which is 12 hours. The fetch below passes the same
            // 43200 as its own cache expiration.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(12 * 60 * 60)
                    .build();

            // These XML defaults answer any key until a fetched value is activated. One example is
            // askRatingAfterCountOfQuestions, which QuestionDetails reads.
            firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    firebaseRemoteConfig.fetch(43200)
                            .addOnCompleteListener(Main.this, new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    // Fetched values reach readers only after activate. If the
                                    // fetch fails, the current active values or the defaults stay
                                    // in effect.
                                    if (task.isSuccessful()) firebaseRemoteConfig.activate();
                                }
                            });
                }
            }, 0);
        } catch (Exception ex) {
        }
    }

    private void setTitleStatic() {
        // The title joins the app name and the version name with a single space.
        setTitle(getResources().getString(R.string.app_name) + " " + ApplicationVersion.getVersionName(this));
    }
}
