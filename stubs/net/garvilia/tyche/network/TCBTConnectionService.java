// Stand-in for the tyche engine (not available): the service that keeps a Bluetooth link while it runs.
package net.garvilia.tyche.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class TCBTConnectionService extends Service {
    public static TCBTConnectionService instance;

    public static TCBTConnectionService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The module already hands each message to its listener, so the service keeps none. */
    public void onMessageReceived(String message) {
    }
}
