/*
 * Plays a game at level 4 whose question picture exists on the local server only as a png, while
 * the jpg path answers 404. The test waits until the downloader has recorded an exception and the
 * image view shows the bitmap cached from the internet, then checks that the png was saved to
 * disk. Tapping the picture starts the full-screen activity, which is built from that intent and
 * shows the 3x2 image.
 */
package com.ir;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

/** J6: a picture only on the content server, in the game and then full screen. */
@RunWith(RobolectricTestRunner.class)
public class QuestionPictureTest extends NetTestBase {

    /**
     * Returns the bitmap behind a BitmapDrawable, or null for no drawable or another drawable
     * type, so it can be compared by identity.
     */
    private static Bitmap shown(ImageView iv) {
        return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap() : null;
    }

    @org.junit.Test
    public void serverPictureShowsInGameThenFullScreen() throws Exception {
        served.put("/cuza.png", png()); // cuza.jpg: 404
        // Cleared so the wait below reacts only to an exception raised during this test.
        DownloadImageOkHttp3.lastException = null;
        User user = userAtLevel(4);

        Test game = Robolectric.buildActivity(Test.class,
                new Intent(ctx, Test.class).putExtra("_id", user.rowId)).setup().get();
        ImageView iv = game.findViewById(R.id.iv);
        await(() -> DownloadImageOkHttp3.lastException != null
                && shown(iv) != null && shown(iv) == DownloadImageOkHttp3.cachedImageFromInternet);
        assertArrayEquals("the 404 saved nothing", PNG,
                Files.readAllBytes(new Downloader(ctx).getFileUsingPath("cuza").toPath()));

        iv.performClick();
        Intent full = shadowOf(game).getNextStartedActivity();
        assertEquals(QuestionDetailsFullscreen.class.getName(), full.getComponent().getClassName());
        // Built from the captured intent so the full-screen activity receives the same extras the
        // game passed.
        QuestionDetailsFullscreen screen = Robolectric.buildActivity(QuestionDetailsFullscreen.class, full).setup().get();
        Bitmap fromFile = shown(screen.findViewById(R.id.iv));
        assertEquals("3x2", fromFile.getWidth() + "x" + fromFile.getHeight());
    }
}
