/*
 * Runs a host and a guest ServerModule over loopback on one shared engine and records every
 * WifiListener call as the method name plus its first argument. Lines the guest sends reach the
 * listener through the host. When the guest stops, one disconnect report arrives.
 */
package bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import connection.WifiListener;
import engine.GameEngine;

@RunWith(RobolectricTestRunner.class)
public class ServerModuleTest {
	private final List<String> got = new ArrayList<>();

	/**
	 * Polls up to 500 times at 10 ms, idling the main looper each time so that listener calls
	 * posted there run. If fewer than count calls arrived, it fails and shows the recorded calls.
	 */
	private void await(int count) throws InterruptedException {
		for (int i = 0; i < 500 && got.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(got.toString(), got.size() >= count);
	}

	@Test
	public void hostTakesTheGuestsLinesAndHearsItLeaveOverLoopback() throws Exception {
		GameEngine engine = new GameEngine(Robolectric.buildActivity(Activity.class).setup().get());
		engine.getNetwork().startWifi();
		// A dynamic proxy implements the listener interface, so every callback is logged without
		// writing each method.
		engine.getNetwork().getWifi().listener = (WifiListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {WifiListener.class},
				(proxy, method, args) -> got.add(method.getName() + (args == null ? "" : ":" + args[0])));

		ServerModule host = new ServerModule(engine);
		// Port 0 lets the host bind any free port. The guest reads host.port only after startHost
		// has run.
		host.port = 0;
		host.startHost();
		ServerModule guest = new ServerModule(engine);
		guest.port = host.port;
		guest.connect("127.0.0.1");
		// Waits up to about five seconds for both sides to hold a socket before anything is sent.
		for (int i = 0; i < 500 && (host.socket == null || guest.socket == null); i++) Thread.sleep(10);

		guest.send("OK^1");
		guest.send("Mario%it%0%3%1");
		await(2);
		assertEquals(List.of("onMessage:OK^1", "onMessage:Mario%it%0%3%1"), got);

		// The side that stops is not told; the peer hears the link close once.
		guest.stop();
		await(3);
		assertEquals(List.of("onDisconnected"), got.subList(2, got.size()));
	}
}
