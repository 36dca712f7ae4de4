/*
 * Holds the Bluetooth, server, data and discovery modules for the engine, creating each on demand
 * through its create method and passing lifecycle events to those that exist. Pausing unregisters
 * the Bluetooth discovery receiver, and resuming registers it again, alongside pausing and
 * resuming the data and discovery modules. release tears the modules down in the order discovery,
 * data, Bluetooth, server, and nulls each field.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import engine.GameEngine;
import engine.LifecycleModule;
import engine.ModuleEvent;

public class BluetoothModuleManager extends LifecycleModule {
	public ServerModule serverModule;
	public BluetoothModule bluetoothModule;
	public DataModule dataModule;
	public DiscoveryModule discoveryModule;
	
	/**
	 * All four modules start null; each getter returns null until the matching create method has
	 * run.
	 */
	public BluetoothModuleManager(Context context, GameEngine engine) {
		super(context, engine);

		this.serverModule = null;
		this.bluetoothModule = null;
		this.dataModule = null;
		this.discoveryModule = null;
	}

	@Override
	public void onMessage(ModuleEvent event) {
	}

	public BluetoothModule getBluetooth() {
		return bluetoothModule;
	}
	
	public ServerModule getService() {
		return serverModule;
	}
	
	public DiscoveryModule getWifiDiscovery() {
		return discoveryModule;
	}
	
	/**
	 * Checks the platform adapter directly, without needing a module.
	 */
	public boolean isBluetoothAvailable() {
		return BluetoothAdapter.getDefaultAdapter() != null;
	}
	
	/**
	 * isReady always returns true, so this returns dataModule, which is null until
	 * createDataModule runs.
	 */
	public DataModule getWifi() {
		if (! isReady()) {
			return null;
		}
		
		return dataModule;
	}

	public boolean hasPermission() {
		return true;
	}
	
	public boolean isSupported() {
		return true;
	}
	
	public boolean isReady() {
		return true;
	}
	
	@Override
	public void onPause() {
		if (dataModule != null) {
			dataModule.onPause();
		}
		
		if (bluetoothModule != null) {
			bluetoothModule.unregisterDiscoveryReceiver();
        }
		if (discoveryModule != null) {
			discoveryModule.onPause();
		}
	}

	@Override
	public void onResume() {
		if (dataModule != null) {
			dataModule.onResume();
		}
		if (bluetoothModule != null) {
			bluetoothModule.registerDiscoveryReceiver();
		}
		if (discoveryModule != null) {
			discoveryModule.onResume();
		}
	}
	
	@Override
	public void release() {
		if (discoveryModule != null) {
			discoveryModule.release();
			discoveryModule = null;
		}
		
		if (dataModule != null) {
			dataModule.release();
			dataModule = null;
		}
		
		if (bluetoothModule != null) {
			bluetoothModule.release();
			bluetoothModule = null;
		}
		
		if (serverModule != null) {
			serverModule.release();
			serverModule = null;
		}
	}

	public void clearContext() {
		engine.getContext();
	}

	/**
	 * Returns false without building anything when the device has no adapter; repeat calls reuse
	 * the existing module.
	 */
	public boolean createBluetoothModule() {
		if (! isBluetoothAvailable()) {
			return false;
		}
		if (bluetoothModule == null) {
			bluetoothModule = new BluetoothModule(engine);
		}
		return true;
	}
	
	/**
	 * Each call builds a new server module, releasing the previous one.
	 */
	public boolean createServerModule() {
		if (serverModule != null) {
			serverModule.release();
		}
		serverModule = new ServerModule(engine);
		return true;
	}
	
	/**
	 * isSupported always returns true, so this always succeeds; an existing module is kept.
	 */
	public boolean createDiscoveryModule() {
		if (! isSupported()) {
			return false;
		}
		if (discoveryModule == null) {
			discoveryModule = new DiscoveryModule(engine);
		}
		return true;
	}

	/**
	 * An existing data module is kept, so repeat calls are harmless.
	 */
	public boolean createDataModule() {
		if (dataModule != null) {
			return true;
		}
		dataModule = new DataModule(engine);
		return true;
	}

	/**
	 * The Wi-Fi page needs discovery, the peer link and the TCP session together.
	 */
	public void startWifi() {
		// Discovery and data modules are reused across calls, while createServerModule replaces
		// the server module each time.
		createDiscoveryModule();
		createDataModule();
		createServerModule();
	}
}
