/*
 * Wraps the Wi-Fi Direct manager so peer discovery can be switched on and off, and paused along
 * with the activity. The constructor fetches the system service and opens a channel on the main
 * looper, and isAvailable gates start on both. The discovering flag records that discovery was
 * asked for, so onPause and onResume can stop and restart it without clearing that request.
 */
package bluetooth;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import engine.GameEngine;

/**
 * Starts and stops Wi-Fi Direct peer discovery. The peers found arrive at DataModule through the
 * peers-changed broadcast.
 */
public class DiscoveryModule extends ModuleBase {
	public WifiP2pManager manager;
	public WifiP2pManager.Channel channel;
	public boolean discovering;

	public DiscoveryModule(GameEngine app) {
		super(app);
		// When the service lookup returns null, manager and channel both stay null and start
		// returns false.
		manager = (WifiP2pManager) app.getContext().getSystemService(Context.WIFI_P2P_SERVICE);
		if (manager != null) {
			channel = manager.initialize(app.getContext(), Looper.getMainLooper(), null);
		}
		discovering = false;
	}

	@Override
	public boolean isAvailable() {
		return manager != null && channel != null;
	}

	public boolean start() {
		if (!isAvailable()) {
			return false;
		}
		manager.discoverPeers(channel, null);
		discovering = true;
		return true;
	}

	public void stop() {
		if (discovering) {
			manager.stopPeerDiscovery(channel, null);
			discovering = false;
		}
	}

	// Discovery is stopped while the game is in the background and taken up again on resume.
	public void onPause() {
		// discovering stays true here, which is what lets onResume start discovery again.
		if (discovering) {
			manager.stopPeerDiscovery(channel, null);
		}
	}

	public void onResume() {
		if (discovering) {
			manager.discoverPeers(channel, null);
		}
	}

	public void release() {
		stop();
		app = null;
	}
}
