/*
 * Runs the Bluetooth host path under Robolectric, from a simulated incoming connection on the
 * service's server socket to the loss of that connection. setUp replaces the module's listener
 * with a dynamic proxy that logs each callback as "name" or "name:firstArg". await then polls that
 * log while idling the main looper, so callbacks posted there actually run. The test checks that
 * messages are framed by newlines whether reads merge or split them, that sends are
 * newline-terminated, and that closing the peer's stream reports onConnectionLost.
 */
package bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import engine.GameEngine;
import net.garvilia.game.briscola.network.BriscolaBTService;
import net.garvilia.tyche.core.TCBaseApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = TCBaseApplication.class)
public class BluetoothConnectionTest {
	private final List<String> events = new ArrayList<>();
	private Activity activity;
	private BluetoothModule module;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The shadow adapter is switched on so the module does not stop at a disabled adapter.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		GameEngine engine = new GameEngine(activity);
		((TCBaseApplication) activity.getApplication()).setEngine(engine);
		engine.getNetwork().createBluetoothModule();
		module = engine.getNetwork().getBluetooth();
		// Logs every listener call, for example "onMessageReceived:READY^", and returns null to
		// the caller.
		module.listener = (BluetoothListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {BluetoothListener.class},
				(proxy, method, args) -> events.add(method.getName() + (args == null ? "" : ":" + args[0])));
	}

	private void await(String event) throws InterruptedException {
		// Polls for up to 500 × 10 ms = 5 s, idling the main looper on each pass.
		for (int i = 0; i < 500 && !events.contains(event); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(event + " in " + events, events.contains(event));
	}

	private static String read(InputStream in, int length) throws Exception {
		// Waits up to 5 s for at least length bytes, then reads everything available.
		for (int i = 0; i < 500 && in.available() < length; i++) Thread.sleep(10);
		byte[] bytes = new byte[in.available()];
		in.read(bytes);
		return new String(bytes);
	}

	@Test
	public void serviceHostGetsWholeMessagesFromMergedAndSplitReadsAndReportsLoss() throws Exception {
		module.startService(BriscolaBTService.class);
		// Takes the service intent that startService queued and drives the service through create
		// and one start command.
		Robolectric.buildService(BriscolaBTService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
		// Simulates a remote device connecting to the secure accept thread's server socket, which
		// returns the host's end of the connection.
		BluetoothSocket socket = shadowOf(module.getConnection().secureAcceptThread.serverSocket)
				.deviceConnected(ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:02"));
		await("onConnected");

		OutputStream peer = shadowOf(socket).getInputStreamFeeder();
		// One read with two whole lines and a partial "REA": the two lines arrive while the
		// fragment waits.
		peer.write("OK^1\nMario%it%0%3%1\nREA".getBytes());
		peer.flush();
		await("onMessageReceived:Mario%it%0%3%1");
		// The rest of the fragment completes the line "READY^".
		peer.write("DY^\n".getBytes());
		peer.flush();
		await("onMessageReceived:READY^");
		List<String> received = new ArrayList<>();
		// 18 is the length of "onMessageReceived:", so only the message text is kept.
		for (String e : events) if (e.startsWith("onMessageReceived:")) received.add(e.substring(18));
		assertEquals(List.of("OK^1", "Mario%it%0%3%1", "READY^"), received);

		module.send("CARD^f9");
		module.send("LEAVE^");
		// Each send gets a trailing newline: 8 + 7 = 15 bytes in all.
		assertEquals("CARD^f9\nLEAVE^\n", read(shadowOf(socket).getOutputStreamSink(), 15));

		// Closing the feeder ends the socket's input stream, which the connection reports as lost.
		peer.close();
		await("onConnectionLost");
	}
}
