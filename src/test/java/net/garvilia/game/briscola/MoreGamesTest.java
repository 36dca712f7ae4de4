/*
 * Starts the MoreGames activity against a local CatalogServer that serves the stubs/server/catalog
 * folder and waits until the grid holds two entries. It then checks their texts, that an icon was
 * fetched and kept, and that clicking an entry starts a market VIEW intent. Afterwards the server
 * is stopped and the active network cleared. A second launch must still list the same two entries
 * with neither server nor network to reach.
 */
package net.garvilia.game.briscola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.CatalogServer;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest {

    @Test
    public void downloadsTheCatalogShowsItsGridAndOfflineShowsTheLocalCopy() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The port comes from the app's own catalog_server_url resource, so the activity's
        // requests land on this server; stop() sits in the finally so a failed assertion never
        // leaves the port bound for the offline half.
        CatalogServer server = new CatalogServer(Uri.parse(app.getString(R.string.catalog_server_url)).getPort(),
                new File("stubs/server/catalog")).start();
        try (ActivityController<MoreGames> controller = Robolectric.buildActivity(MoreGames.class).setup()) {
            GridView grid = controller.get().findViewById(R.id.gridView1);
            // Polls in real time for up to 10 seconds, sleeping 20 ms and then idling the main
            // looper so results posted from the download reach the adapter; on timeout the loop
            // just ends and the text assertions below fail.
            for (long end = System.currentTimeMillis() + 10000;
                 grid.getAdapter().getCount() < 2 && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Scopa", text(grid, 0));
            assertEquals("Tressette", text(grid, 1));
            assertTrue(server.requests.contains("/icons/tressette.png"));
            assertNotNull(controller.get().games.get(1).icon);

            grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
            Intent opened = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("market://details?id=net.garvilia.game.tressette", opened.getDataString());
        } finally {
            server.stop();
        }

        // With no active network info, the second launch cannot depend on the download.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        try (ActivityController<MoreGames> controller = Robolectric.buildActivity(MoreGames.class).setup()) {
            GridView grid = controller.get().findViewById(R.id.gridView1);
            assertEquals(2, grid.getAdapter().getCount());
            assertEquals("Tressette", text(grid, 1));
        }
    }

    /**
     * Asks the adapter for a fresh view, with no recycled one, and reads its grid_item_text label.
     */
    private static String text(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.grid_item_text))
                .getText().toString();
    }
}
