/*
 * Owns the threads of one Bluetooth link and moves the link state between none, listen, connecting
 * and connected under the connection's lock. start listens with two accept threads and connect
 * starts a connect thread. Whichever gets a socket first calls connected, which stops every other
 * thread and starts the single reading thread. Every setState is posted to the handler. A failed
 * or lost link toasts, notifies the Bluetooth module on the handler's thread and goes back to
 * listening.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import engine.GameEngine;

/**
 * One RFCOMM link: an accept thread listens for a peer, a connect thread reaches one, and a
 * connected thread reads. States and messages go to the handler under BluetoothModule's codes.
 * Each message written ends with '\n', and the reader posts one messageRead per whole message,
 * so reads that merge or split messages still deliver them one by one.
 */
public class BluetoothConnection {
	public static final String logTag = "TCBTConnection";

	public static final int stateNone = 0;
	public static final int stateListen = 1;
	public static final int stateConnecting = 2;
	public static final int stateConnected = 3;

	public static final byte delimiter = '\n';

	public GameEngine app;
	public Handler handler;
	public BluetoothAdapter adapter;
	public int state;

	public AcceptThread secureAcceptThread;
	public AcceptThread insecureAcceptThread;
	public ConnectThread connectThread;
	public ConnectedThread connectedThread;

	public BluetoothConnection(GameEngine app, Handler handler) {
		this.app = app;
		this.handler = handler;
		adapter = BluetoothAdapter.getDefaultAdapter();
		state = stateNone;
	}

	public synchronized int getState() {
		return state;
	}

	public synchronized void setState(int state) {
		this.state = state;
		// Every transition is posted, with the new state in arg1.
		handler.obtainMessage(BluetoothModule.stateChange, state, -1).sendToTarget();
	}

	/**
	 * Drops any link and listens for a peer on both UUIDs.
	 */
	public synchronized void start() {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
		if (connectedThread != null) {
			// connectedThread is cleared before cancel, so the old reader's catch finds it is no
			// longer current and does not report a lost link.
			ConnectedThread old = connectedThread;
			connectedThread = null;
			old.cancel();
		}
		setState(stateListen);
		// Accept threads that are already running are kept, so repeated start calls do not open
		// second server sockets.
		if (secureAcceptThread == null) {
			secureAcceptThread = new AcceptThread(true);
			secureAcceptThread.start();
		}
		if (insecureAcceptThread == null) {
			insecureAcceptThread = new AcceptThread(false);
			insecureAcceptThread.start();
		}
	}

	public synchronized void connect(BluetoothDevice device, boolean secure) {
		// An earlier connect attempt is dropped only while still connecting; a listening state
		// keeps its accept threads until a link forms.
		if (state == stateConnecting && connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
		if (connectedThread != null) {
			ConnectedThread old = connectedThread;
			connectedThread = null;
			old.cancel();
		}
		connectThread = new ConnectThread(device, secure);
		connectThread.start();
		setState(stateConnecting);
	}

	public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		// Closing the accept server sockets here leaves exactly one link, and the device name
		// message is posted before the connected state.
		cancelThreads();
		connectedThread = new ConnectedThread(socket);
		connectedThread.start();

		Message message = handler.obtainMessage(BluetoothModule.messageDeviceName);
		Bundle bundle = new Bundle();
		bundle.putString(BluetoothModule.deviceNameKey, device.getName());
		message.setData(bundle);
		handler.sendMessage(message);

		setState(stateConnected);
	}

	public synchronized void stop() {
		cancelThreads();
		setState(stateNone);
	}

	private void cancelThreads() {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
		if (connectedThread != null) {
			ConnectedThread old = connectedThread;
			connectedThread = null;
			old.cancel();
		}
		if (secureAcceptThread != null) {
			secureAcceptThread.cancel();
			secureAcceptThread = null;
		}
		if (insecureAcceptThread != null) {
			insecureAcceptThread.cancel();
			insecureAcceptThread = null;
		}
	}

	/**
	 * Writes one message. Nothing is written unless connected.
	 */
	public void write(byte[] out) {
		ConnectedThread thread;
		// The thread is read under the lock but written outside it, so a slow write does not block
		// state changes.
		synchronized (this) {
			if (state != stateConnected) return;
			thread = connectedThread;
		}
		thread.write(out);
	}

	public void toast(String text) {
		Message message = handler.obtainMessage(BluetoothModule.messageToast);
		Bundle bundle = new Bundle();
		bundle.putString(BluetoothModule.toastKey, text);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	public void connectionFailed() {
		toast("Unable to connect device");
		handler.post(new Runnable() {
			@Override
			public void run() {
				app.getNetwork().getBluetooth().notifyConnectionFailed();
			}
		});
		// Restarting the listen makes this side reachable again after a failure.
		start();
	}

	public void connectionLost() {
		toast("Device connection was lost");
		handler.post(new Runnable() {
			@Override
			public void run() {
				app.getNetwork().getBluetooth().notifyConnectionLost();
			}
		});
		start();
	}

	public class AcceptThread extends Thread {
		public BluetoothServerSocket serverSocket;
		public boolean secure;

		public AcceptThread(boolean secure) {
			this.secure = secure;
			BluetoothModule module = app.getNetwork().getBluetooth();
			try {
				if (secure) {
					serverSocket = adapter.listenUsingRfcommWithServiceRecord("BriscolaSecure", module.getSecureUuid());
				} else {
					serverSocket = adapter.listenUsingInsecureRfcommWithServiceRecord("BriscolaInsecure", module.getInsecureUuid());
				}
			} catch (IOException e) {
				Log.e(logTag, "listen failed", e);
			}
		}

		@Override
		public void run() {
			BluetoothSocket socket;
			// The loop ends once connected. accept blocks until a peer arrives or cancel closes
			// the server socket, which throws and breaks out.
			while (serverSocket != null && BluetoothConnection.this.getState() != stateConnected) {
				try {
					socket = serverSocket.accept();
				} catch (IOException e) {
					break;
				}
				synchronized (BluetoothConnection.this) {
					// connected is called with the lock held; the lock is reentrant on this
					// object, and connected closes this thread's own server socket. A socket that
					// arrives when the link is already connected or stopped is closed.
					if (state == stateListen || state == stateConnecting) {
						connected(socket, socket.getRemoteDevice());
					} else {
						try {
							socket.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}

		public void cancel() {
			try {
				if (serverSocket != null) serverSocket.close();
			} catch (IOException e) {
			}
		}
	}

	public class ConnectThread extends Thread {
		public BluetoothSocket socket;
		public BluetoothDevice device;

		public ConnectThread(BluetoothDevice device, boolean secure) {
			this.device = device;
			BluetoothModule module = app.getNetwork().getBluetooth();
			try {
				if (secure) {
					socket = device.createRfcommSocketToServiceRecord(module.getSecureUuid());
				} else {
					socket = device.createInsecureRfcommSocketToServiceRecord(module.getInsecureUuid());
				}
			} catch (IOException e) {
				Log.e(logTag, "socket create failed", e);
			}
		}

		@Override
		public void run() {
			// Discovery is stopped because a running scan slows down a connection.
			adapter.cancelDiscovery();
			try {
				socket.connect();
			} catch (Exception e) {
				// Catching Exception also covers a socket left null by a failed create; the socket
				// is closed before the failure is reported.
				cancel();
				connectionFailed();
				return;
			}
			synchronized (BluetoothConnection.this) {
				// Cleared before connected, so cancelThreads does not close the socket that just
				// connected.
				connectThread = null;
			}
			connected(socket, device);
		}

		public void cancel() {
			try {
				if (socket != null) socket.close();
			} catch (IOException e) {
			}
		}
	}

	public class ConnectedThread extends Thread {
		public BluetoothSocket socket;
		public InputStream input;
		public OutputStream output;

		public ConnectedThread(BluetoothSocket socket) {
			this.socket = socket;
			try {
				input = socket.getInputStream();
				output = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(logTag, "streams not available", e);
			}
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream pending = new ByteArrayOutputStream();
			try {
				while (true) {
					int count = input.read(buffer);
					// The end of the stream is handled like a read error.
					if (count < 0) throw new IOException("closed");
					// Example: a read of ab\ncd posts ab and keeps cd pending until a later read
					// brings its '\n'. The delimiter is never part of a posted message.
					for (int i = 0; i < count; i++) {
						if (buffer[i] != delimiter) {
							pending.write(buffer[i]);
							continue;
						}
						byte[] whole = pending.toByteArray();
						pending.reset();
						handler.obtainMessage(BluetoothModule.messageRead, whole.length, -1, whole).sendToTarget();
					}
				}
			} catch (IOException e) {
				// stop() and a new link clear connectedThread first; only a link that drops by
				// itself is reported.
				boolean lost;
				synchronized (BluetoothConnection.this) {
					lost = connectedThread == this;
				}
				if (lost) connectionLost();
			}
		}

		public void write(byte[] buffer) {
			try {
				synchronized (this) {
					// Locking on the thread keeps a message and its delimiter together when two
					// callers write at once.
					output.write(buffer);
					output.write(delimiter);
					output.flush();
				}
				// The posted buffer is the message without the delimiter.
				handler.obtainMessage(BluetoothModule.messageWrite, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
				Log.e(logTag, "write failed", e);
			}
		}

		public void cancel() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
