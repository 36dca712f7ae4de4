/*
 * On each start command, reuses the module's existing connection and creates and starts one only
 * when none is set. Returns START_NOT_STICKY, so the system won't restart the service after
 * killing it. onDestroy stops only a connection this instance created, since the field stays null
 * when a connection already existed.
 */
package net.garvilia.game.briscola.network;

import android.content.Intent;

import bluetooth.BluetoothConnection;
import bluetooth.BluetoothModule;
import engine.GameEngine;
import net.garvilia.tyche.core.TCBaseApplication;
import net.garvilia.tyche.network.TCBTConnectionService;

/**
 * Holds the Bluetooth link of a game while it runs: on start it gives the module a listening
 * connection, and it closes that connection when stopped.
 */
public class BriscolaBTService extends TCBTConnectionService {
	public BluetoothConnection connection;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		GameEngine engine = ((TCBaseApplication) getApplication()).engine;
		BluetoothModule module = engine.getNetwork().getBluetooth();
		if (module.getConnection() == null) {
			connection = new BluetoothConnection(engine, module.getHandler());
			module.setConnection(connection);
			connection.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (connection != null) {
			connection.stop();
		}
		super.onDestroy();
	}
}
