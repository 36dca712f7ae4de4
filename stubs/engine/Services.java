// Stand-in for the tyche engine (not available): device services (Bluetooth adapter, the user's profile).
package engine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

public class Services {
    /** The name the device shows to others, and the device's model as the account name. */
    public class Profile {
        public String getDisplayName() {
            BluetoothAdapter adapter = getBluetoothAdapter();
            return adapter == null ? null : adapter.getName();
        }

        public String getAccountName() {
            return Build.MODEL;
        }
    }

    public GameEngine engine;

    public Services(GameEngine engine) {
        this.engine = engine;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager manager = (BluetoothManager) engine.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public Profile getProfile() {
        return new Profile();
    }
}
