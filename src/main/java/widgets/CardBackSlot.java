/*
 * Forwards the Bluetooth listener's callbacks to the current screen. Most events map one to one
 * onto screen hooks. Connection failure and loss are sent as one-letter messages through
 * onMessage, and the state-change, discovery-started and toast events are dropped.
 */
package widgets;

import app.account.BaseScreen;
import bluetooth.BluetoothListener;
import bluetooth.DeviceInfo;
import engine.GameEngine;

/**
 * The menu's Bluetooth listener: hands each Bluetooth event and each answer to the enable and
 * discoverable requests to the hook of the screen shown at that moment.
 */
public class CardBackSlot implements BluetoothListener {
	public GameEngine engine;

	public CardBackSlot(GameEngine engine) {
		this.engine = engine;
	}

	/**
	 * Resolved per event, so an event follows the screen shown when it fires.
	 */
	public BaseScreen screen() {
		return (BaseScreen) engine.getScreenManager().getCurrentScreen();
	}

	@Override
	public void onDeviceDiscovered(DeviceInfo device) {
		screen().onDeviceDiscovered(device);
	}

	@Override
	public void onPairedDevice(DeviceInfo device) {
		screen().onPairedDevice(device);
	}

	@Override
	public void onConnected() {
		screen().onBluetoothConnected();
	}

	@Override
	public void onConnecting() {
		screen().onBluetoothConnecting();
	}

	@Override
	public void onConnectionFailed() {
		// Failure has no hook of its own; the screen receives "F" through onMessage.
		screen().onMessage("F");
	}

	@Override
	public void onStateChanged(int state) {
	}

	@Override
	public void onDiscoveryFinished() {
		screen().onDiscoveryFinished();
	}

	@Override
	public void onDiscoveryStarted() {
	}

	@Override
	public void onConnectionLost() {
		// Loss is reported the same way as failure, as "L" through onMessage.
		screen().onMessage("L");
	}

	@Override
	public void onToast(String message) {
	}

	@Override
	public void onMessageReceived(String message) {
		// Each received line reaches the screen as an opponent move.
		screen().onOpponentMove(message);
	}

	@Override
	public void onConfirmed() {
		// The confirmed answer reaches the screen as onRoundEnd, and a cancelled one as onGameEnd.
		screen().onRoundEnd();
	}

	@Override
	public void onCancelled() {
		screen().onGameEnd();
	}

	@Override
	public void onResult(int duration) {
		// The duration from onResult is passed on unchanged to onProgress; a request with no
		// result calls onStart.
		screen().onProgress(duration);
	}

	@Override
	public void onNoResult() {
		screen().onStart();
	}
}
