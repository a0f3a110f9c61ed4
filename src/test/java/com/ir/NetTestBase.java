/*
 * Base for the network tests: before each test it starts a MockWebServer whose dispatcher answers
 * from the served map by request path. It points both the Downloader base URL and a
 * RemoteConfiguration override at that server, and loads config and preference defaults.
 * Subclasses fill served before triggering work, may swap in an unreleased gate to hold replies,
 * and use await to poll while the main looper runs. After each test the gate is released and the
 * server is shut down.
 */
package com.ir;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import torrazo.models.RemoteConfiguration;

/**
 * The content and feedback servers as one local server that answers by path (404 otherwise),
 * with the defaults Main sets.
 */
public abstract class NetTestBase {
    /** A 3x2 PNG. */
    public static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR42mM4YGAAQQxwFgBG9AbBxT+7wAAAAABJRU5ErkJggg==");

    /**
     * Set to the Robolectric application in startServer, so it is null until that runs.
     */
    public Context ctx;
    public final MockWebServer server = new MockWebServer();
    /**
     * A concurrent map, because the dispatcher reads it on the server's thread while the test
     * thread writes to it.
     */
    public final Map<String, MockResponse> served = new ConcurrentHashMap<>();
    /** Every reply waits for it. */
    public volatile CountDownLatch gate = new CountDownLatch(0);

    @Before
    public void startServer() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
                // Holds each reply until the gate opens or 10 s pass; the await result is ignored,
                // so a held request is still answered after the timeout.
                gate.await(10, TimeUnit.SECONDS);
                MockResponse m = served.get(r.getPath());
                return m != null ? m : new MockResponse().setResponseCode(404).setBody("absent");
            }
        });
        server.start();
        // Both the static download base URL and the remote configuration instance are replaced, so
        // picture and content URLs resolve to this server.
        Downloader.baseDownloadUrl = server.url("/").toString();
        RemoteConfiguration.instance = new RemoteConfiguration() {
            @Override
            public String getServerContentBaseUrl() {
                return server.url("/").toString();
            }
        };
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        PreferenceManager.setDefaultValues(ctx, R.xml.preferences, true);
    }

    @After
    public void stopServer() throws Exception {
        // Opens the gate first so a dispatcher thread still waiting on it is not blocked while the
        // server shuts down.
        gate.countDown();
        server.shutdown();
    }

    /** A saved player at that level. */
    User userAtLevel(int level) {
        // Uses its own adapter, opened and closed here; the returned object carries the rowId read
        // back from the database.
        DbAdapter db = new DbAdapter(ctx);
        db.open();
        db.insertUser("Ana");
        User user = db.getUserObj("Ana");
        user.level = level;
        db.updateUser(user);
        db.close();
        return user;
    }

    public static MockResponse png() {
        return new MockResponse().setBody(new Buffer().write(PNG));
    }

    /** Polls up to 10 s, running the main looper's tasks meanwhile. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Each pass checks the condition, fails once the 10 s deadline has passed, sleeps 20 ms,
        // then drains the main looper so posted callbacks can make the condition true. A condition
        // met on the third check returns after about 40 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
