package com.ir;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void startOpensSelectUser() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.tvStart).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SelectUser.class.getName(), next.getComponent().getClassName());
    }
}
