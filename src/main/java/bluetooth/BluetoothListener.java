/*
 * Callbacks through which BluetoothModule reports discovery, pairing, link state, toasts, received
 * text and activity results.
 */
package bluetooth;

/**
 * Receives the events of BluetoothModule, and the answers to its enable (request code 3) and
 * discoverable (request code 4) requests.
 */
public interface BluetoothListener {
	void onDeviceDiscovered(DeviceInfo device);
	void onPairedDevice(DeviceInfo device);
	void onConnected();
	void onConnecting();
	void onConnectionFailed();
	void onStateChanged(int state);
	void onDiscoveryFinished();
	void onDiscoveryStarted();
	void onConnectionLost();
	void onToast(String message);
	void onMessageReceived(String message);

	// Activity results: enable accepted / refused, discoverable accepted (duration) / refused.
	void onConfirmed();
	void onCancelled();
	void onResult(int duration);
	void onNoResult();
}
