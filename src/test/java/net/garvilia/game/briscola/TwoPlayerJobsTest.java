/*
 * Plays two-player matches from the app's own menu over Bluetooth, Wi-Fi Direct and a pair of
 * HostLinks. Whatever the link, the lines the app sends end up in fromApp, either through a reader
 * thread or a HostLink deliver override. await consumes those lines in order, while a Consumer
 * writes the test's replies back. handshakeAndTrick runs the same exchange on every link: OK^1, a
 * %-separated line, SERV^ to pick the dealer, READY^, DECK^ and CARD^, ending after one trick.
 * idle mixes short real sleeps with looper time so the link threads keep pace with main-thread
 * work.
 */
package net.garvilia.game.briscola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import bluetooth.BluetoothModule;
import command.CardTable;
import engine.GameEngine;
import listeners.HostLink;
import net.garvilia.game.briscola.network.BriscolaBTService;
import scene.RenderCommand;
import ui.CardSlot;
import view.GameViewport;
import widgets.WidgetManager;

/** Two-player games from the app's start, the far side played by the test over the link. */
@RunWith(RobolectricTestRunner.class)
public class TwoPlayerJobsTest {
    private Briscola activity;
    private GameEngine engine;
    private BriscolaMenuScreen menu;
    private SharedPreferences game;
    /**
     * Synchronized because the reader thread adds while the test thread scans; seen is the index
     * of the first line await has not yet consumed.
     */
    private final List<String> fromApp = Collections.synchronizedList(new ArrayList<>());
    private int seen;

    @Before
    public void start() {
        // Granted before the activity is built, so the Bluetooth scan and connect calls and
        // notifications meet no permission prompt.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        activity = Robolectric.buildActivity(Briscola.class).setup().get();
        engine = activity.glView.getEngine();
        idle(2000);
        menu = (BriscolaMenuScreen) engine.getScreenManager().getCurrentScreen();
        game = activity.getSharedPreferences("game", Context.MODE_PRIVATE);
    }

    private void idle(long millis) {
        // Each 50 ms of looper time costs 2 ms of real sleep, so idle(500) is 10 steps and about
        // 20 ms of real time for the socket threads.
        for (long t = 0; t < millis; t += 50) {
            realSleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Time for the link's own threads to read and write. */
    private static void realSleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private void touch(float px, float py) {
        long now = SystemClock.uptimeMillis();
        activity.glView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        idle(1000);
    }

    /** A tap on the view where the current screen's camera shows the element's middle. */
    private void tap(CardSlot element) {
        GameViewport camera = null;
        // Takes the camera of the first CardTable among the current screen's commands; a screen
        // without one leaves camera null and the tap throws.
        for (RenderCommand command : engine.getScreenManager().getCurrentScreen().scene.commands) {
            if (camera == null && command instanceof CardTable) camera = ((CardTable) command).getCamera();
        }
        // The element's horizontal middle, with its width turned into world units by
        // unitsPerWorldX, and its vertical middle, both in world units.
        float x = element.worldLeft() + element.size.x / WidgetManager.unitsPerWorldX / 2;
        float y = (element.worldTop() + element.worldBottom()) / 2;
        // Converts world to pixels: the offset from the camera's left and bottom edges is scaled
        // by screen size over camera size, and y is flipped because pixels grow downward. With
        // camera width 100 at position.x 50 and screenWidth 1000, a middle at x 30 gives (30 - 50
        // + 50) * 1000 / 100 = 300.
        touch((x - camera.position.x + camera.width / 2) * engine.screenWidth() / camera.width,
                engine.screenHeight() - (y - camera.position.y + camera.height / 2) * engine.screenHeight() / camera.height);
    }

    private void readLines(InputStream in) {
        // Reads until end of stream; any exception, such as the link closing, just ends the
        // thread, and daemon status keeps a blocked readLine from holding the JVM open.
        Thread reader = new Thread(() -> {
            try {
                BufferedReader lines = new BufferedReader(new InputStreamReader(in));
                for (String line; (line = lines.readLine()) != null; ) fromApp.add(line);
            } catch (Exception e) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** The next line the app sent that starts with the prefix (or holds it, for "%"). */
    private String await(String prefix) {
        // Up to 400 rounds, each 10 ms of real sleep plus idle(50), one 50 ms looper step, so 20
        // seconds of looper time before failing with every line received. Lines between seen and
        // the match are skipped for good, so awaits must follow the order in which the app sends.
        for (int i = 0; i < 400; i++) {
            synchronized (fromApp) {
                for (int k = seen; k < fromApp.size(); k++) {
                    // A prefix of % matches any line containing a percent sign, which is how the
                    // app's reply to the test's %-separated line is found.
                    if (fromApp.get(k).startsWith(prefix) || prefix.equals("%") && fromApp.get(k).contains("%")) {
                        seen = k + 1;
                        return fromApp.get(k);
                    }
                }
            }
            realSleep(10);
            idle(50);
        }
        throw new AssertionError(prefix + " not in " + fromApp);
    }

    /** Handshake from the pregame page, then one trick of the match; returns the match screen. */
    private BriscolaMatchScreen handshakeAndTrick(Consumer<String> toApp, boolean appDeals) {
        // The app opens with OK^1; the test echoes it and sends its own %-separated line, then
        // waits for the app's %-line before the SERV^ exchange.
        await("OK^1");
        toApp.accept("OK^1");
        toApp.accept("Luigi%it%1%5%0");
        await("%");
        await("SERV^");
        // -2 leaves the app as the dealer and 100000 makes the far side the dealer, as
        // server_multi later shows with 1 and 0.
        toApp.accept(appDeals ? "SERV^-2" : "SERV^100000");
        idle(500);
        // Action button 3 on the pregame page has the app send READY^; after the test answers and
        // 3000 ms pass, the match screen is current.
        tap(menu.actionButtons.get(3));
        await("READY^");
        toApp.accept("READY^");
        idle(3000);
        BriscolaMatchScreen match = (BriscolaMatchScreen) engine.getScreenManager().getCurrentScreen();
        if (game.getBoolean("portuguese", false)) {   // the far side plays without the Portuguese rule
            AlertDialog rules = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Rules: off", shadowOf(rules).getMessage());
            rules.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertEquals("Luigi", game.getString("mul_name", ""));
        assertEquals(appDeals ? 1 : 0, game.getInt("server_multi", -1));

        List<String> deck = new ArrayList<>();
        // When the app deals, its DECK^ line is split after the 5-character prefix. Otherwise the
        // test sends an unshuffled deck of suits c, q, f, p with ranks 0 to 9, so index = suit *
        // 10 + rank and card 39 is p9.
        if (appDeals) {
            deck.addAll(Arrays.asList(await("DECK^").substring(5).split(",")));
        } else {
            for (String suit : new String[] {"c", "q", "f", "p"}) for (int r = 0; r < 10; r++) deck.add(suit + r);
            toApp.accept("DECK^" + String.join(",", deck));
            // The dealer leads at once, before this side has dealt: its card waits for the players.
            toApp.accept("CARD^" + deck.get(39));
        }
        idle(8000);
        // The dealer holds cards 39, 37, 35 of the sent deck, the other side 38, 36, 34.
        List<String> mine = appDeals ? Arrays.asList(deck.get(39), deck.get(37), deck.get(35))
                : Arrays.asList(deck.get(38), deck.get(36), deck.get(34));
        // mine is always the app's hand; with the test's deck and the far side dealing, that is
        // p8, p6 and p4. The touch hits the card at cardXPositions[1], height 128 world units
        // scaled to pixels, and the app must answer with a CARD^ naming one of those three cards.
        touch(match.cardXPositions[1] * match.pixelToWorldX, 128 * match.pixelToWorldY);
        String played = await("CARD^").substring(5);
        assertTrue(played + " of " + mine, mine.contains(played));
        // When the app deals, it led with that card and the test answers with card 38; otherwise
        // the test's card 39 was already on the table. Either way the trick holds two cards, hence
        // 2 won cards in total.
        if (appDeals) toApp.accept("CARD^" + deck.get(38));
        idle(4000);
        assertEquals(2, match.players.get(0).wonCards.size() + match.players.get(1).wonCards.size());
        return match;
    }

    @Test
    public void bluetoothGameFromDiscoveryToLostLink() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Starting disabled makes the first Bluetooth button ask to enable the adapter and then to
        // make the device discoverable.
        shadowOf(adapter).setEnabled(false);
        tap(menu.mainMenuItems.get(3));
        tap(menu.multiplayerItems.get(2));
        BluetoothModule bt = engine.getNetwork().getBluetooth();

        tap(menu.bluetoothMenuButtons.get(0));
        Intent enable = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
        Intent visible = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, visible.getAction());
        // ACTION_REQUEST_DISCOVERABLE reports the granted duration in seconds as its result code,
        // so 300 accepts it.
        shadowOf(activity).receiveResult(visible, 300, null);
        // Robolectric runs no started service on its own, so the service the activity started is
        // built and started here; discovery is on afterwards.
        Robolectric.buildService(BriscolaBTService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
        idle(500);
        assertTrue(adapter.isDiscovering());

        BluetoothDevice peer = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:01");
        shadowOf(peer).setName("Luigi's phone");
        // A found device followed by the end of discovery fills the first device label with the
        // peer's name.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, peer));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle(500);
        assertEquals("Luigi's phone", menu.deviceLabels.get(0).getText());
        tap(menu.deviceLabels.get(0));
        // Waits up to 100 looper steps of 50 ms for the connected thread that owns the socket.
        for (int i = 0; i < 100 && bt.getConnection().connectedThread == null; i++) idle(50);
        BluetoothSocket socket = bt.getConnection().connectedThread.socket;
        // On the shadow socket, the output sink holds what the app writes and the input feeder is
        // what the app reads.
        readLines(shadowOf(socket).getOutputStreamSink());
        OutputStream out = shadowOf(socket).getInputStreamFeeder();
        Consumer<String> toApp = line -> {
            try {
                out.write((line + "\n").getBytes());
                out.flush();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
        BriscolaMatchScreen match = handshakeAndTrick(toApp, false);

        // Closing the feeder ends the app's input stream, which is the lost link that must show
        // the menu_eg_disc text.
        out.close();
        idle(3000);
        assertTrue(match.scene.getVisibleTexts().toString(), match.scene.getVisibleTexts().contains(activity.getString(R.string.menu_eg_disc)));
    }

    @Test
    public void bluetoothPageWithTheAdapterOnOffersToMakeTheDeviceDiscoverable() {
        // With the adapter already on, the page shows network_ready and its second button reads
        // network_discover.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        tap(menu.mainMenuItems.get(3));
        tap(menu.multiplayerItems.get(2));
        assertEquals(activity.getString(R.string.network_ready), menu.btBeginLabel.getText());
        assertEquals(activity.getString(R.string.network_discover), ((net.garvilia.tyche.ui.elements.TCUIBaseText) menu.bluetoothMenuButtons.get(1)).getText());
    }

    /** Wi-Fi Direct peer discovery has no shadow in Robolectric: the request is taken and nothing found yet. */
    @Implements(WifiP2pManager.class)
    public static class PeerSearch extends ShadowWifiP2pManager {
        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        }
    }

    @Test
    @Config(shadows = PeerSearch.class)
    public void wifiGameFromPeerListToLeave() throws Exception {
        tap(menu.mainMenuItems.get(3));
        // The menu offers Wi-Fi below Android 10 only: its item is tapped as such a device would.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            tap(menu.multiplayerItems.get(4));
        } finally {
            // The finally puts SDK_INT back even if the tap throws, so only that tap sees P.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        tap(menu.gameItems.get(0));

        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceName = "Luigi's tablet";
        peer.deviceAddress = "02:00:00:00:00:01";
        // WifiP2pDeviceList's ArrayList constructor is not public API, so it is called through
        // reflection.
        activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST,
                ReflectionHelpers.callConstructor(WifiP2pDeviceList.class, ClassParameter.from(ArrayList.class, new ArrayList<>(Arrays.asList(peer))))));
        idle(500);
        assertEquals("Luigi's tablet", menu.wifiDeviceLabels.get(0).getText());

        // Port 0 picks a free loopback port, with backlog 1 and a 10-second accept timeout so a
        // missing connection fails the test instead of hanging it. The network service's port and
        // the group owner address both point here, so the app connects to this socket as the
        // client.
        ServerSocket far = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        far.setSoTimeout(10000);
        engine.getNetwork().getService().port = far.getLocalPort();
        tap(menu.wifiDeviceLabels.get(0));
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.groupOwnerAddress = InetAddress.getLoopbackAddress();
        shadowOf((WifiP2pManager) activity.getSystemService(Context.WIFI_P2P_SERVICE)).setConnectionInfo(engine.getNetwork().getWifi().channel, info);
        // The connection-changed broadcast makes the app read the connection info set just above.
        activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
        idle(500);
        Socket socket = far.accept();
        readLines(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        // true: in this game the app deals.
        BriscolaMatchScreen match = handshakeAndTrick(line -> {
            try {
                out.write((line + "\n").getBytes());
                out.flush();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, true);

        // LEAVE^ from the far side must end the match with the menu_eg_won text.
        out.write("LEAVE^\n".getBytes());
        out.flush();
        idle(3000);
        assertTrue(match.scene.getVisibleTexts().toString(), match.scene.getVisibleTexts().contains(activity.getString(R.string.menu_eg_won)));
        socket.close();
        far.close();
    }

    @Test
    public void kolyshareGameOverTheHostLink() {
        // Button 9 turns on the Portuguese rule, so handshakeAndTrick below meets the rules
        // dialog; multiplayer item 6 then opens the koly_message dialog and leaves the menu's
        // HostLink paused.
        tap(menu.mainMenuItems.get(1));
        tap(menu.mainButtons.get(9));   // Portuguese rule
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(1200);
        tap(menu.mainMenuItems.get(3));
        tap(menu.multiplayerItems.get(6));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.koly_message), shadowOf(ask).getMessage());
        HostLink link = (HostLink) menu.listener;
        assertTrue(link.paused);

        // The host joins this game to the far side's and starts it.
        HostLink far = new HostLink(null) {
            @Override
            public void deliver(String message) {
                fromApp.add(message);
            }
        };
        // far is a HostLink built with null whose deliver override puts the app's messages into
        // fromApp, so await works without a reader thread.
        HostLink.join(link, far);
        // startKolyGame closes the question dialog; far::onMessage then carries the test's lines
        // to the app.
        menu.startKolyGame();
        assertFalse(ask.isShowing());
        handshakeAndTrick(far::onMessage, true);
    }
}
