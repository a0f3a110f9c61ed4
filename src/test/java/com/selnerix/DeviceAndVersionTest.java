/*
 * Checks two helpers with table-driven cases: the do-not-show flag, stored as a version code and a
 * boolean joined by "|", and device classification from resource qualifiers. Each case passes its
 * input as the assertion message, so a failure names the case.
 */
package com.selnerix;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ir.R;
import com.selnerix.versiondependentvariables.VersionDependentVariablesSerialization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the com.selnerix helpers that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndVersionTest {

    @Test
    public void doNotShowHoldsOnlyForThisVersionWithTheBoxTicked() {
        Context c = RuntimeEnvironment.getApplication();
        int key = R.string.what_is_new_preference_show_for_version_key;
        int version = ApplicationVersion.getVersionCode(c);
        // Only the current version code with true gives true. With version code 5, "5|true" reads
        // true, while "5|false" and "4|true" read false.
        String[] stored = {version + "|true", version + "|false", (version - 1) + "|true"};
        boolean[] expected = {true, false, false};
        // With nothing stored, the flag reads false.
        assertEquals(false, VersionDependentVariablesSerialization.getDoNotShow(c, key));
        for (int i = 0; i < stored.length; i++) {
            new PreferencesHelper(c).setPreference(key, stored[i]);
            assertEquals(stored[i], expected[i], VersionDependentVariablesSerialization.getDoNotShow(c, key));
        }
    }

    @Test
    public void deviceClassFollowsTheQualifiers() {
        // qualifiers -> tablet, tablet in landscape, landscape
        String[][] cases = {{"", "false false false"}, {"land", "false false true"},
                {"sw600dp", "true false false"}, {"sw600dp-land", "true true true"}};
        for (String[] q : cases) {
            // The context is fetched after setQualifiers, so the helpers see the new
            // configuration. sw600dp alone is a tablet in portrait, and land alone is a landscape
            // non-tablet.
            RuntimeEnvironment.setQualifiers(q[0]);
            Context c = RuntimeEnvironment.getApplication();
            assertEquals(q[0], q[1], DeviceUtils.isTablet(c) + " " + DeviceUtils.isTabletLandscape(c)
                    + " " + DeviceUtils.isLandscape(c));
        }
    }
}
