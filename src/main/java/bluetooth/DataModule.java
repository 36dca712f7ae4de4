/*
 * Drives a Wi-Fi Direct link. startDiscovery registers a receiver for state, peer and connection
 * broadcasts; the receiver refreshes the peer list and asks for connection info.
 * onConnectionInfoAvailable records the role and the group owner's address when a group forms.
 * connectTo joins a listed peer by index, shouldStartService answers true once per new group, and
 * send forwards text to the session. The receiver is unregistered on pause and registered again on
 * resume only after discovery has begun.
 */
package bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import java.util.ArrayList;

import connection.WifiListener;
import engine.GameEngine;

/**
 * The Wi-Fi Direct side of a Wi-Fi game: the peer list, the link to one peer and its roles (the
 * group owner hosts the TCP session, role 1). Messages go through the ServerModule session.
 */
public class DataModule extends ModuleBase implements WifiP2pManager.PeerListListener, WifiP2pManager.ConnectionInfoListener {
	public WifiP2pManager manager;
	public WifiP2pManager.Channel channel;
	public WifiListener listener;
	public BroadcastReceiver receiver;
	public final IntentFilter filter;
	public final ArrayList<WifiP2pDevice> peers;

	public String peerName;
	public String peerAddress;
	public int role;
	public boolean serviceNeeded;
	public boolean connected;

	public DataModule(GameEngine app) {
		super(app);
		// manager is null on devices without Wi-Fi Direct, which leaves isAvailable false.
		manager = (WifiP2pManager) app.getContext().getSystemService(Context.WIFI_P2P_SERVICE);
		if (manager != null) {
			// Callbacks on this channel run on the main thread's looper.
			channel = manager.initialize(app.getContext(), Looper.getMainLooper(), null);
		}
		filter = new IntentFilter();
		filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		peers = new ArrayList<WifiP2pDevice>();
		// Stays -1 until a group forms; then it is 1 for the group owner and 0 for a client.
		role = -1;
	}

	@Override
	public boolean isAvailable() {
		return manager != null && channel != null;
	}

	public class P2pReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
				int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
				if (listener == null) return;
				if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
					listener.onWifiEnabled();
				} else {
					listener.onWifiDisabled();
				}
			} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
				WifiP2pDeviceList list = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
				// Uses the list carried in the broadcast when present; otherwise it asks the
				// manager, which answers in onPeersAvailable.
				if (list != null) {
					onPeersAvailable(list);
				} else {
					manager.requestPeers(channel, DataModule.this);
				}
			} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
				manager.requestConnectionInfo(channel, DataModule.this);
			}
		}
	}

	/**
	 * Listens for Wi-Fi Direct events; the scan itself starts with discover().
	 */
	public boolean startDiscovery(WifiListener listener) {
		if (!isAvailable()) {
			return false;
		}
		this.listener = listener;
		registerReceiver();
		return true;
	}

	public void discover() {
		app.getNetwork().getWifiDiscovery().start();
	}

	@Override
	public void onPeersAvailable(WifiP2pDeviceList list) {
		peers.clear();
		// The list is replaced, not merged, so indexes taken from an older list may point to other
		// devices.
		peers.addAll(list.getDeviceList());
		if (listener == null) return;
		listener.onPeersChanged();
		if (peers.isEmpty()) {
			listener.onNoPeers();
		}
	}

	@Override
	public void onConnectionInfoAvailable(WifiP2pInfo info) {
		// The connected flag makes repeated connection broadcasts for the same group report only
		// one onConnected and one onDisconnected.
		if (info.groupFormed && !connected) {
			connected = true;
			role = info.isGroupOwner ? 1 : 0;
			// Both sides store the group owner's address, so the owner stores its own.
			peerAddress = info.groupOwnerAddress.getHostAddress();
			serviceNeeded = true;
			if (listener != null) listener.onConnected();
		} else if (!info.groupFormed && connected) {
			connected = false;
			if (listener != null) listener.onDisconnected();
		}
	}

	public int getPeerCount() {
		return peers.size();
	}

	public String getPeerName(int index) {
		return peers.get(index).deviceName;
	}

	public String getPeerAddress(int index) {
		return peers.get(index).deviceAddress;
	}

	public void connectTo(int index) {
		WifiP2pDevice device = peers.get(index);
		WifiP2pConfig config = new WifiP2pConfig();
		config.deviceAddress = device.deviceAddress;
		// peerName is set before the outcome is known and stays after a failure.
		peerName = device.deviceName;
		manager.connect(channel, config, new WifiP2pManager.ActionListener() {
			// Nothing happens on success, because the link is reported later through the
			// connection-changed broadcast and onConnectionInfoAvailable.
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(int reason) {
				if (listener != null) listener.onConnectFailed();
			}
		});
	}

	public void disconnect() {
		if (isAvailable()) {
			// connected and role are not reset here; connected is cleared later, when a broadcast
			// reports no group.
			manager.removeGroup(channel, null);
		}
	}

	public void send(String text) {
		app.getNetwork().getService().send(text);
	}

	public boolean hasPeerName() {
		return peerName != null && peerName.length() > 0;
	}

	public String getPeerName() {
		return peerName;
	}

	/**
	 * True once after each new group: the session starts only then.
	 */
	public boolean shouldStartService() {
		boolean needed = serviceNeeded;
		// Example: after a group forms, the first call returns true and every later call returns
		// false until the next group.
		serviceNeeded = false;
		return needed;
	}

	public int getRole() {
		return role;
	}

	public String getPeerAddress() {
		return peerAddress;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void registerReceiver() {
		// A second registration is skipped, so onResume and startDiscovery can both call this.
		if (receiver == null) {
			receiver = new P2pReceiver();
			app.getContext().registerReceiver(receiver, filter);
		}
	}

	public void unregisterReceiver() {
		if (receiver != null) {
			app.getContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public void stop() {
		unregisterReceiver();
		peers.clear();
	}

	public void onPause() {
		unregisterReceiver();
	}

	public void onResume() {
		if (listener != null) {
			registerReceiver();
		}
	}

	public void release() {
		stop();
		listener = null;
		app = null;
	}
}
