/*
 * Drives the start screen, the preferences and the about screen under Robolectric, checking what
 * the first start records and which screen each tap opens. The opened helper pops the next started
 * intent from the activity's shadow, so every call consumes one start. A null result after a start
 * therefore proves nothing else was launched. Each test first loads remote-config or preference
 * defaults so its expected values do not depend on an earlier test.
 */
package com.ir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.selnerix.versiondependentvariables.VersionDependentVariablesSerialization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import torrazo.AppId;

/** The start screen (J1), the preferences (J2) and the about screen (J3). */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Returns the class name of the next queued started activity, or null when none is queued; the
     * intent is removed from the queue by this read.
     */
    private static String opened(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void startScreenCountsStartSetsDefaultsAndOpensScreens() {
        // The stand-in keeps its defaults for the process: clear what an earlier test set.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.preferences);
        // setup() runs the activity through create, start and resume. Idling the main looper lets
        // work posted during creation finish before the start count and the config value are read.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, VersionDependentVariablesSerialization.getNumberOfAppStarts(main));
        assertEquals(3, FirebaseRemoteConfig.getInstance().getLong("askRatingAfterCountOfQuestions"));
        assertFalse(new AppId().getAppId(main).isEmpty());

        // A second tap during the animation is ignored; SelectUser opens once, when it ends.
        main.findViewById(R.id.tvStart).performClick();
        main.findViewById(R.id.tvStart).performClick();
        // Nothing is started right after the two taps. Two seconds of looper time let the
        // animation end, and the next read then finds the single start.
        assertNull(opened(main));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(SelectUser.class.getName(), opened(main));
        assertNull(opened(main));

        main.findViewById(R.id.ivPreferences).performClick();
        assertEquals(Preferences.class.getName(), opened(main));
        main.findViewById(R.id.ivAbout).performClick();
        assertEquals(About.class.getName(), opened(main));
    }

    /**
     * A nonzero masked value means the window has FLAG_FULLSCREEN set, so the activity applied the
     * full-screen preference when it was created.
     */
    private static boolean fullScreen(Activity a) {
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    private static CharSequence summary(Preferences p, String key) {
        return p.getPreference(key).getSummary();
    }

    /** Taps the list preference at position, then the entry at item in its dialog. */
    private static void choose(Preferences p, int position, int item) {
        // Clicks list row position, with its id equal to the position, and gives the dialog a
        // second of looper time to show. It then clicks row item in the dialog and idles again so
        // the choice is written and the dialog dismissed.
        p.getListView().performItemClick(null, position, position);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void chosenEntriesAreSummariesAndFullScreenAppliesToTheNextScreen() {
        // Loads the preference XML defaults with readAgain set, so the summaries below start at
        // the default entries.
        PreferenceManager.setDefaultValues(RuntimeEnvironment.getApplication(), R.xml.preferences, true);
        // About is built before any change to show that the default "Nu" leaves the flag unset.
        assertFalse(fullScreen(Robolectric.buildActivity(About.class).setup().get()));
        Preferences p = Robolectric.buildActivity(Preferences.class).setup().get();
        assertEquals("Nu", summary(p, "show_fullscreen_key"));
        assertEquals("Da", summary(p, "preference_sound_key"));

        // Choose "Da" for full screen and "Nu" for sounds in their list dialogs.
        choose(p, 0, 0);
        choose(p, 1, 1);

        // A fresh Preferences instance shows that the choices were saved, not just written into
        // the old instance's summaries; About then picks up the saved value when it is created.
        p = Robolectric.buildActivity(Preferences.class).setup().get();
        assertEquals("Da", summary(p, "show_fullscreen_key"));
        assertEquals("Nu", summary(p, "preference_sound_key"));
        assertTrue(fullScreen(Robolectric.buildActivity(About.class).setup().get()));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        PreferenceManager.setDefaultValues(RuntimeEnvironment.getApplication(), R.xml.preferences, true);
        About about = Robolectric.buildActivity(About.class).setup().get();
        // The exact Romanian name and version text come from app resources, so changing either
        // string or the version name breaks this check.
        assertEquals("Test de istorie românească", ((TextView) about.findViewById(R.id.tvAboutName)).getText().toString());
        assertEquals("Versiunea 1.0", ((TextView) about.findViewById(R.id.tvAboutVersion)).getText().toString());
    }
}
