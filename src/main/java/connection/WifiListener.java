/*
 * ServerModule calls onMessage and onDisconnected on the main looper; the other events come from
 * the Wi-Fi Direct side.
 */
package connection;

/**
 * Receives the Wi-Fi Direct events of bluetooth.DataModule and the lines of the
 * bluetooth.ServerModule session.
 */
public interface WifiListener {
	void onWifiEnabled();
	void onWifiDisabled();
	void onPeersChanged();
	void onNoPeers();
	void onConnected();
	void onDisconnected();
	void onConnectFailed();
	void onMessage(String message);
}
