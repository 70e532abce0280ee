/*
 * Shares one static AedApiServer across the tests of each subclass, started before the first test
 * and stopped after the last. serve opens it on the port of the aed.api.url system property, so a
 * test that stops it can call serve again to restore it where the app sends its requests.
 */
package jp.co.dalvaren.aedsearch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import aedapi.AedApiServer;

import com.sun.net.httpserver.HttpsServer;

import java.net.URI;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Runs the API replacement server for the tests of a class, on the port the build sets. */
public abstract class ApiServerTest {
    static HttpsServer server;

    static HttpsServer serve() throws Exception {
        return AedApiServer.start(URI.create(System.getProperty("aed.api.url")).getPort());
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = serve();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // Fails with "timed out" once 20 seconds have passed. done is checked before any idle,
            // so a condition that already holds returns at once without running the looper.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
