/*
 * An empty started service whose only role is its lifetime; onBind returns null, so it can't be
 * bound.
 */
package net.garvilia.game.briscola.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the process in the foreground set while a Wi-Fi game runs. The TCP session itself is
 * bluetooth.ServerModule.
 */
public class BriscolaService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
