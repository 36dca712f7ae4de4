/*
 * Launches the app under Robolectric against local version and catalog servers and prints what the
 * screen shows. Each server listens on the port taken from its URL setting, so the app reaches it
 * without changing any setting. The activity is fully set up, the main looper is run for a set
 * span of clock time, and then the current screen's visible texts and any open dialog are printed.
 * The servers are stopped in finally, so a failure in the activity does not leave them running.
 */
package net.garvilia.game.briscola;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import core.FontCache;

import java.io.File;
import java.net.URI;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.CatalogServer;
import server.VersionServer;

/**
 * The start: Robolectric is the host here, so this launcher (run by `mvn -B -Pstart test`, not part of
 * the test suite) starts the version and catalog stand-in servers at the addresses the settings name,
 * starts the Briscola activity, runs its frames for a few seconds of looper time and prints what the
 * current screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        VersionServer versions = new VersionServer(port(R.string.version_server_url), 1).start();
        // Serves the catalog from files under stubs/server/catalog.
        CatalogServer catalog = new CatalogServer(port(R.string.catalog_server_url), new File("stubs/server/catalog")).start();
        // setup() drives the activity through create, start and resume; try-with-resources tears
        // it down afterwards.
        try (ActivityController<Briscola> controller = Robolectric.buildActivity(Briscola.class).setup()) {
            Briscola activity = controller.get();
            // Advances the main looper's clock and runs what falls due; the span comes from the
            // "seconds" system property, default 5, so -Dseconds=10 runs ten seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("seconds", 5)));
            FontCache screen = activity.glView.getEngine().getScreenManager().getCurrentScreen();
            System.out.println("Briscola: current screen " + screen.getClass().getSimpleName());
            for (String text : screen.scene.getVisibleTexts()) {
                System.out.println("  " + text);
            }
            android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // A dialog that was shown and already dismissed is not printed.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Briscola: dialog \"" + shadowOf(dialog).getTitle() + "\": " + shadowOf(dialog).getMessage());
            }
        } finally {
            versions.stop();
            catalog.stop();
        }
    }

    private static int port(int setting) {
        // Takes only the port of the URL in the setting; a URL without an explicit port gives -1.
        return URI.create(org.robolectric.RuntimeEnvironment.getApplication().getString(setting)).getPort();
    }
}
