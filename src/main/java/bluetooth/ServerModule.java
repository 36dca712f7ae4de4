/*
 * Runs a one-peer TCP link over newline-delimited UTF-8 text. startHost or connect starts a thread
 * that ends in read. read publishes the socket and its stream under the instance lock, posts each
 * line to the listener on the main looper, then clears those fields. send takes the published
 * stream under the same lock and writes on a single writer thread, so outgoing lines keep their
 * order. stop closes the socket from outside, which ends the read loop; release also shuts the
 * writer down.
 */
package bluetooth;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import connection.WifiListener;
import engine.GameEngine;

/**
 * The TCP session of a Wi-Fi game: the group owner hosts, the other side connects to it. Each
 * message is one line; every line read goes, on the main thread, to the Wi-Fi listener, which
 * hands it to the current screen. When the peer closes the link the listener hears it too.
 */
public class ServerModule extends ModuleBase {
	public static final String logTag = "TCServerModule";
	public static final int defaultPort = 8988;

	/**
	 * Shared by both roles: startHost overwrites it with the port actually bound, and connect
	 * dials whatever value it holds at that moment.
	 */
	public int port;
	public ServerSocket serverSocket;
	public Socket socket;
	public OutputStream output;
	public final Handler handler;
	public final ExecutorService writer;

	public ServerModule(GameEngine app) {
		super(app);
		port = defaultPort;
		handler = new Handler(Looper.getMainLooper());
		writer = Executors.newSingleThreadExecutor();
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	public void start(Class<?> cls) {
		app.getContext().startService(new Intent(app.getContext(), cls));
	}

	/**
	 * Listens on port (0 picks a free one, kept in port) and takes the first peer.
	 */
	public void startHost() {
		try {
			// If binding throws, the error is logged, no accept thread starts, and serverSocket
			// keeps its previous value.
			final ServerSocket server = new ServerSocket(port);
			serverSocket = server;
			port = server.getLocalPort();
			new Thread() {
				@Override
				public void run() {
					try {
						Socket peer = server.accept();
						// Closing the listener right after the first accept means any second peer
						// is refused, so there is one session per startHost.
						server.close();
						read(peer);
					} catch (IOException e) {
						// accept also throws when stop closes the server socket, so this is the
						// normal path for cancelling a host that never got a peer.
						Log.i(logTag, "host closed");
					}
				}
			}.start();
		} catch (IOException e) {
			Log.e(logTag, "cannot listen on " + port, e);
		}
	}

	public void connect(final String address) {
		new Thread() {
			@Override
			public void run() {
				// Both sides learn of the group at about the same time, so the host may not be
				// listening yet: try again for a few seconds.
				for (int attempt = 0; attempt < 10; attempt++) {
					Socket peer = new Socket();
					try {
						peer.connect(new InetSocketAddress(address, port), 5000);
						// read blocks until the link ends, so this return is reached only once the
						// session is over; a failed connect falls through to the pause instead.
						read(peer);
						return;
					} catch (IOException e) {
						Log.i(logTag, "cannot connect to " + address);
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// Interrupting the thread abandons the remaining attempts.
						return;
					}
				}
			}
		}.start();
	}

	public void read(Socket peer) {
		try {
			// Locked because send and stop read and clear these fields from other threads.
			synchronized (this) {
				socket = peer;
				output = peer.getOutputStream();
			}
			BufferedReader input = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = input.readLine()) != null) {
				// The line is copied into a final local so the posted Runnable keeps this message,
				// not a later one.
				final String payload = line;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The listener is looked up when the message is delivered, so it goes to
						// whatever listener is current then and is dropped when there is none.
						WifiListener listener = listener();
						if (listener != null) listener.onMessage(payload);
					}
				});
			}
		} catch (IOException e) {
			Log.i(logTag, "link closed");
		}
		// stop() clears socket first, so only a link the peer dropped is reported.
		boolean lost;
		synchronized (this) {
			// A newer read that has already replaced socket also makes this false, so an old link
			// never reports a disconnect.
			lost = socket == peer;
			socket = null;
			output = null;
		}
		try {
			peer.close();
		} catch (IOException e) {
		}
		if (lost) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					WifiListener listener = listener();
					if (listener != null) listener.onDisconnected();
				}
			});
		}
	}

	public WifiListener listener() {
		DataModule wifi = app.getNetwork().getWifi();
		return wifi == null ? null : wifi.listener;
	}

	public void send(String text) {
		final OutputStream out;
		synchronized (this) {
			out = output;
		}
		// With no link open, the text is dropped without notice.
		if (out == null) return;
		// The newline is the delimiter that readLine splits on at the other end, so text holding
		// its own newline arrives as two messages.
		final byte[] bytes = (text + "\n").getBytes(StandardCharsets.UTF_8);
		// The write runs on the single writer thread, keeping socket I/O off the caller's thread
		// and sending messages in call order.
		writer.execute(new Runnable() {
			@Override
			public void run() {
				try {
					out.write(bytes);
					out.flush();
				} catch (IOException e) {
					Log.e(logTag, "write failed", e);
				}
			}
		});
	}

	public void stop() {
		Socket peer;
		synchronized (this) {
			// Clearing socket before closing it is what tells read that the close was local, so no
			// onDisconnected is posted.
			peer = socket;
			socket = null;
			output = null;
		}
		try {
			if (peer != null) peer.close();
			if (serverSocket != null) serverSocket.close();
		} catch (IOException e) {
		}
		serverSocket = null;
	}

	public void release() {
		stop();
		// Writes already queued still run, and any later send finds output null, because stop
		// cleared it, and drops its text.
		writer.shutdown();
	}
}
