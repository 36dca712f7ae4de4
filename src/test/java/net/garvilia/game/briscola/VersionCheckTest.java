/*
 * Checks that starting the Briscola activity asks a local version server and records whether an
 * update exists. Each test starts a VersionServer on the port taken from the version_server_url
 * resource, announcing a version relative to the one ConnectivityUtil has stored. It then builds
 * the activity and polls the update_check preferences until last_check appears. A newer server
 * version must leave update_available true, while an equal one must still record the check but
 * leave the flag false.
 */
package net.garvilia.game.briscola;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import network.ConnectivityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.VersionServer;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    /** Starts Briscola against the local version server; returns the update flag it left. */
    private static boolean startWithServerVersion(int version) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        VersionServer server = new VersionServer(Uri.parse(app.getString(R.string.version_server_url)).getPort(),
                version).start();
        try (ActivityController<Briscola> controller = Robolectric.buildActivity(Briscola.class).setup()) {
            SharedPreferences prefs = app.getSharedPreferences("update_check", Context.MODE_PRIVATE);
            // The check finishes asynchronously, so this waits up to 10 seconds; idling the main
            // looper every 20 ms lets work posted there run before last_check is tested again.
            for (long end = System.currentTimeMillis() + 10000;
                 !prefs.contains("last_check") && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // other tests' starts may still be asking the same port: at least this start's request came
            assertFalse(server.requests.isEmpty());
            // Fails when the loop timed out before the check was recorded.
            assertTrue(prefs.contains("last_check"));
            return prefs.getBoolean("update_available", false);
        } finally {
            // Stopping in finally frees the port even when an assertion fails, so the next test
            // can start its own server on it.
            server.stop();
        }
    }

    @Test
    public void newerServerVersionSetsTheUpdateFlag() throws Exception {
        assertTrue(startWithServerVersion(ConnectivityUtil.getStoredVersion(RuntimeEnvironment.getApplication()) + 1));
    }

    @Test
    public void sameVersionOnlyRecordsTheCheck() throws Exception {
        assertFalse(startWithServerVersion(ConnectivityUtil.getStoredVersion(RuntimeEnvironment.getApplication())));
    }
}
