/*
 * Forwards the Wi-Fi listener's callbacks to the matching hooks of the current screen.
 */
package widgets;

import app.account.BaseScreen;
import connection.WifiListener;
import engine.GameEngine;
import net.garvilia.tyche.network.TCBaseNetworkMessage;

/**
 * The menu's Wi-Fi listener: hands each Wi-Fi Direct event and each line of the session to the
 * hook of the screen shown at that moment.
 */
public class AvatarWidget implements WifiListener {
	public GameEngine engine;

	public AvatarWidget(GameEngine engine) {
		this.engine = engine;
	}

	/**
	 * The screen is looked up at each event, so events reach whatever screen is current at that
	 * moment; a current screen that is not a BaseScreen throws ClassCastException.
	 */
	public BaseScreen screen() {
		return (BaseScreen) engine.getScreenManager().getCurrentScreen();
	}

	@Override
	public void onWifiEnabled() {
		screen().onWifiEnabled();
	}

	@Override
	public void onWifiDisabled() {
		screen().onWifiDisabled();
	}

	@Override
	public void onPeersChanged() {
		screen().onWifiPeersChanged();
	}

	@Override
	public void onNoPeers() {
		screen().onWifiNoPeers();
	}

	@Override
	public void onConnected() {
		screen().onWifiConnected();
	}

	@Override
	public void onDisconnected() {
		screen().onWifiDisconnected();
	}

	@Override
	public void onConnectFailed() {
		screen().onWifiConnectFailed();
	}

	@Override
	public void onMessage(String message) {
		// Each raw line is wrapped in a TCBaseNetworkMessage before it reaches the screen.
		screen().onNetworkMessage(new TCBaseNetworkMessage(message));
	}
}
