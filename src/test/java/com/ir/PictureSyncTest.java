/*
 * Checks the picture sync that Downloader starts: it fetches the image list from the local server
 * and then each listed picture not already on disk. Tests look files up by name without the
 * extension. Completion is detected by the shared AsyncTask pool's completed-task count rising,
 * since the sync's work runs there. The base class gate holds replies so a stop can be issued
 * while a request is pending.
 */
package com.ir;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.AsyncTask;

import com.selnerix.UserAgentString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** J9: Downloader -> NetworkTaskLocal -> DownloadImageOkHttp3. */
@RunWith(RobolectricTestRunner.class)
public class PictureSyncTest extends NetTestBase {
    /**
     * The shared AsyncTask pool, cast so that its completed-task count can be read.
     */
    private static final ThreadPoolExecutor POOL = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;

    /**
     * Builds the image-list XML body, giving every entry the same size element of 73.
     */
    private static MockResponse list(String... names) {
        StringBuilder s = new StringBuilder("<images>");
        for (String n : names) s.append("<image><name>").append(n).append("</name><size>73</size></image>");
        return new MockResponse().setBody(s + "</images>");
    }

    private File file(String name) {
        return new Downloader(ctx).getFileUsingPath(name);
    }

    /** Runs one sync as Test starts it; with stop, stops it while its first request waits. */
    private void sync(boolean stop) throws Exception {
        // Snapshots the completed tasks and the request count before starting, so both waits react
        // only to this run.
        long done = POOL.getCompletedTaskCount();
        int asked = server.getRequestCount();
        Downloader d = new Downloader(ctx);
        d.startDownloading();
        if (stop) {
            // With stop, waits until the first request reaches the server, where the gate holds
            // it. It then stops the download and opens the gate so that request returns and the
            // task can complete.
            await(() -> server.getRequestCount() > asked);
            d.stopDownloading();
            gate.countDown();
        }
        await(() -> POOL.getCompletedTaskCount() > done);
    }

    @Test
    public void syncFetchesListAndEveryMissingPicture() throws Exception {
        served.put("/images3.xml", list("a.png", "b.jpg", "c.png", "d.png"));
        served.put("/a.png", png());
        served.put("/d.png", png());
        // b already has a file, so it must be neither requested nor overwritten.
        Files.write(file("b").toPath(), "old".getBytes());

        sync(false);

        StringBuilder paths = new StringBuilder();
        // Drains every recorded request in arrival order and checks that each carries the app's
        // user agent. The expected order is the list, then the missing a, c and d in list order,
        // with b skipped.
        for (int i = server.getRequestCount(); i > 0; i--) {
            RecordedRequest r = server.takeRequest();
            assertEquals(UserAgentString.getUserAgent(ctx, UserAgentTitle.TITLE), r.getHeader("User-Agent"));
            paths.append(r.getPath()).append(' ');
        }
        assertEquals("/images3.xml /a.png /c.png /d.png ", paths.toString());
        assertArrayEquals(PNG, Files.readAllBytes(file("a").toPath()));
        assertArrayEquals("old".getBytes(), Files.readAllBytes(file("b").toPath()));
        assertFalse("a 404 saves nothing", file("c").exists());
        assertArrayEquals(PNG, Files.readAllBytes(file("d").toPath()));
    }

    @Test
    public void corruptListAndEmptyPicturesAreDeletedAndStopHolds() throws Exception {
        // A truncated list file already on disk is deleted by the sync, and no request is made, as
        // the count of 0 shows.
        Files.write(file("images3.xml").toPath(), "<images><image><name>".getBytes());
        sync(false);
        assertFalse(file("images3.xml").exists());
        assertEquals(0, server.getRequestCount());

        served.put("/images3.xml", list("e.png", "g.png"));
        // The zero-byte e file is deleted without being fetched in this run, while g with data is
        // kept, so the only request is the list.
        Files.write(file("e").toPath(), new byte[0]);
        Files.write(file("g").toPath(), PNG);
        sync(false);
        assertFalse(file("e").exists());
        assertEquals(1, server.getRequestCount());

        // e and g both missing now; stopped while e is on its way, g is never asked for
        file("g").delete();
        // An unreleased latch holds the next reply so sync(true) can stop while e's request waits.
        // The total of 2 is the earlier run's one request plus e's, so g is never requested.
        gate = new CountDownLatch(1);
        sync(true);
        assertEquals(2, server.getRequestCount());
    }
}
