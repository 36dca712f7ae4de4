/*
 * Wraps the default Android Bluetooth adapter for the game engine. It asks the user to enable
 * Bluetooth or make the device discoverable, scans for devices, and connects to a peer and
 * exchanges text with it through a BluetoothConnection. Scanning fills pairedDevices from bonded
 * devices and discoveredDevices through a broadcast receiver, and the connectBy methods search
 * those two lists in that order. startServer builds the connection with a MessageHandler, which
 * turns connection messages into listener callbacks and incoming text. A connection must exist,
 * through startServer or setConnection, before connectDevice is called; with no listener set,
 * callbacks are skipped.
 */
package bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import engine.GameEngine;
import net.garvilia.tyche.network.TCBTConnectionService;

public class BluetoothModule extends ModuleBase {
    public boolean debug = true;
    public String logTag = "TCBTModule";

	public BluetoothAdapter adapter;
	/**
	 * False when the device has no default adapter; isEnabled checks it first because adapter is
	 * null in that case.
	 */
	public boolean available;
	
	/**
	 * Set by startService, and cleared by startServer when it builds a new connection;
	 * receiveMessage forwards text to the connection service only while this is true.
	 */
	public boolean serviceRunning;
	/**
	 * Non-null while a service started by startService is running; stop uses it to choose between
	 * stopping that service and stopping the connection directly.
	 */
	public Intent serviceIntent;
	
	/**
	 * Starts empty; startDiscovery adds the found and discovery-finished actions, and
	 * registerDiscoveryReceiver only registers once the filter has actions.
	 */
	public final IntentFilter filter;
	/**
	 * Non-null while a DiscoveryReceiver is registered with the context; checking it keeps
	 * registration from happening twice.
	 */
	public BroadcastReceiver receiver;
	
	/**
	 * Name of the connected peer, set from device-name messages.
	 */
	public String remoteName;
	public UUID secureUuid;
	public UUID insecureUuid;

    /**
     * Codes carried in Message.what by messages handled in MessageHandler; for stateChange, arg1
     * holds the connection state.
     */
    public static final int stateChange = 1;
    public static final int messageRead = 2;
    public static final int messageWrite = 3;
    public static final int messageDeviceName = 4;
    public static final int messageToast = 5;

    /**
     * Request codes passed to startActivityForResult by ensureEnabled and makeDiscoverable, so the
     * activity results can be told apart.
     */
    public static final int requestEnable = 3;
    public static final int requestDiscoverable = 4;

    /**
     * Bundle keys read by MessageHandler for the device-name and toast messages.
     */
    public static final String deviceNameKey = "device_name";
    public static final String toastKey = "toast";
    
	/**
	 * Created by startService or startServer; null before either runs, so getHandler can return
	 * null.
	 */
	public MessageHandler handler;
	
    public BluetoothConnection connection;
	/**
	 * Cleared and refilled by startDiscovery and set to null by release, so the module must not be
	 * used after release.
	 */
	public ArrayList<DeviceInfo> pairedDevices;
	public ArrayList<DeviceInfo> discoveredDevices;
	
	public BluetoothListener listener;
	
	/**
	 * Sets available from whether a default adapter exists and installs fixed secure and insecure
	 * UUIDs; every other reference starts null and both device lists start empty.
	 */
	public BluetoothModule(GameEngine app) {
		super(app);

		adapter = BluetoothAdapter.getDefaultAdapter();
		available = true;
	
		if (adapter == null) {
			available = false;
		}
		
		serviceRunning = false;
		serviceIntent = null;
		
		filter = new IntentFilter();
			
		receiver = null;
		remoteName = null;
		secureUuid = null;
		insecureUuid = null;
		
		handler = null;
		
	    connection = null;
		pairedDevices = new ArrayList<DeviceInfo>();
		discoveredDevices = new ArrayList<DeviceInfo>();
		
		listener = null;

	    // UUID.fromString throws IllegalArgumentException on malformed text, so these values must
	    // stay valid UUID strings.
	    setUuids("493e5198-f01c-4a4f-b555-f469296b22f2",
	    		"45b4b40e-5c5f-4e9c-9e99-3e2c6364c86e");
    }

	@Override
	public boolean isAvailable() {
		return available;
	}
	
    /**
     * Stores the peer name on the given module; MessageHandler passes its enclosing module here.
     */
    public static void setRemoteName(BluetoothModule parent,
    		String remoteName) {
        parent.remoteName = remoteName;
    }
    
	/**
	 * Turns discovery broadcasts into module calls: each found device becomes a DeviceInfo passed
	 * to addDiscoveredDevice, and the finished broadcast becomes notifyDiscoveryFinished.
	 */
	public class DiscoveryReceiver extends BroadcastReceiver {
		public BluetoothModule bluetoothModule;

		public DiscoveryReceiver(BluetoothModule bluetoothModule) {
			super();
			this.bluetoothModule = bluetoothModule;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// The device name can be null when the remote name is unknown; the connectByName
				// loops skip such entries.
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.name = device.getName();
				deviceInfo.address = device.getAddress();

				this.bluetoothModule.addDiscoveredDevice(deviceInfo);
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				this.bluetoothModule.notifyDiscoveryFinished();
			}
		}
	}
	
    /**
     * Handler() binds to the Looper of the constructing thread, so startServer and startService
     * must run on a thread that has one. Otherwise construction throws.
     */
    public class MessageHandler extends Handler {
    	/**
    	 * Dispatches on what: state changes notify connected or connecting, read messages become
    	 * receiveMessage calls, and device-name and toast messages read their strings from the
    	 * Bundle.
    	 */
    	@Override
    	public void handleMessage(Message message) {
    		switch (message.what) {
	    		case stateChange: {
	    			if (debug) Log.i(logTag, "MESSAGE_STATE_CHANGE: " + message.arg1);
	    			
	    			// Only states 3 and 2 produce callbacks; any other state is just logged when
	    			// debug is on.
	    			switch (message.arg1) {
	    				// connected
	    				case 3:
	    					notifyConnected();
	    					break;
	    				// connecting
	    				case 2:
	    					notifyConnecting();
	    					break;
	    			}
	    			break;
	    		}
	    		case messageWrite: {
	                // Construct a string buffer from the buffer
	                byte[] writeBuf = (byte[]) message.obj;
	                String writeMessage = new String(writeBuf);
	    			break;
	    		}
	    		case messageRead: {
	                byte[] readBuf = (byte[]) message.obj;
	                // Only the first arg1 bytes of the buffer are valid. They are decoded with the
	                // platform default charset, the same one send uses to encode.
	                String readMessage = new String(readBuf, 0, message.arg1);
	                receiveMessage(readMessage);
	    			break;
	    		}
	    		case messageDeviceName: {
	                // Save the connected device's name
	                String connectedName = message.getData().getString(deviceNameKey);
	                setRemoteName(BluetoothModule.this, connectedName);
	    			break;
	    		}
	    		case messageToast: {
	    			Bundle data = message.getData();
	    			// getString returns null when the key is missing, and that null is passed on
	    			// to onToast unchanged.
	    			String str = data.getString(toastKey);
	    			notifyToast(str);
	    			break;
	    		}
    			default: break;
    		}
    	}
    }
	
	/**
	 * Stores the listener first, so later callbacks reach it even when this returns false. Returns
	 * true when Bluetooth is already on; otherwise ensureEnabled launches the enable request and
	 * this returns false, so the caller must wait for the activity result.
	 */
	public boolean enable(BluetoothListener listener) {
		this.listener = listener;
		
		if (! isEnabled()) {
			return ensureEnabled();
		}
		
		return true;
	}
	
	/**
	 * Appends without checking for duplicates, so a device reported twice appears twice; the
	 * listener hears about each addition.
	 */
	public void addDiscoveredDevice(DeviceInfo device) {
		discoveredDevices.add(device);
		if (listener != null) {
			listener.onDeviceDiscovered(device);
		}
	}
	
	public void addPairedDevice(DeviceInfo device) {
		pairedDevices.add(device);
		if (listener != null) {
			listener.onPairedDevice(device);
		}
	}

	/**
	 * Looks up the device by MAC address and hands it to the connection with the chosen security;
	 * connection must already be set, and getRemoteDevice throws IllegalArgumentException on an
	 * invalid address.
	 */
	public void connectDevice(DeviceInfo deviceInfo, boolean secure) {
        // Get the device MAC address
        String address = deviceInfo.address;
        // Get the BluetoothDevice object
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // Attempt to connect to the device
        connection.connect(device, secure);
	}
	
	/**
	 * Searches paired devices first, then discovered ones, skipping entries with a null address;
	 * the first match is connected securely and true is returned. A null argument never matches,
	 * since equals(null) is false.
	 */
	public boolean connectByAddressSecure(String address) {
        for (int i = 0; i < pairedDevices.size(); i ++) {
        	
        	if (null == pairedDevices.get(i).address) {
        		continue;
        	}
        	
	    	if (pairedDevices.get(i).address.equals(address)) {
	    		connectDevice(pairedDevices.get(i), true);
	    		return true;
	    	}
        }
        
        for (int i = 0; i < discoveredDevices.size(); i ++) {
        	
        	if (null == discoveredDevices.get(i).address) {
        		continue;
        	}
	    	if (discoveredDevices.get(i).address.equals(address)) {
	    		connectDevice(discoveredDevices.get(i), true);
	    		return true;
	    	}
        }
        
		return false;
	}
	
	/**
	 * Same search as connectByAddressSecure, but the connection is made without security.
	 */
	public boolean connectByAddress(String address) {
        for (int i = 0; i < pairedDevices.size(); i ++) {
        	
        	if (null == pairedDevices.get(i).address) {
        		continue;
        	}
        	
	    	if (pairedDevices.get(i).address.equals(address)) {
	    		connectDevice(pairedDevices.get(i), false);
	    		return true;
	    	}
        }
        
        for (int i = 0; i < discoveredDevices.size(); i ++) {
        	
        	if (null == discoveredDevices.get(i).address) {
        		continue;
        	}
	    	if (discoveredDevices.get(i).address.equals(address)) {
	    		connectDevice(discoveredDevices.get(i), false);
	    		return true;
	    	}
        }
        
		return false;
	}
	
	/**
	 * Matches by exact, case-sensitive name; when two devices share a name, the paired one wins,
	 * or else the first discovered one.
	 */
	public boolean connectByNameSecure(String name) {
        for (int i = 0; i < pairedDevices.size(); i ++) {
        	if (null == pairedDevices.get(i).name) {
        		continue;
        	}
	    	if (pairedDevices.get(i).name.equals(name)) {
	    		connectDevice(pairedDevices.get(i), true);
	    		return true;
	    	}
        }
        
        for (int i = 0; i < discoveredDevices.size(); i ++) {
        	
        	if (null == discoveredDevices.get(i).name) {
        		continue;
        	}
        	
	    	if (discoveredDevices.get(i).name.equals(name)) {
	    		connectDevice(discoveredDevices.get(i), true);
	    		return true;
	    	}
        }
        
		return false;
	}
	
	/**
	 * Same search as connectByNameSecure, but the connection is made without security.
	 */
	public boolean connectByName(String name) {
        for (int i = 0; i < pairedDevices.size(); i ++) {
        	
        	if (null == pairedDevices.get(i).name) {
        		continue;
        	}
        	
	    	if (pairedDevices.get(i).name.equals(name)) {
	    		connectDevice(pairedDevices.get(i), false);
	    		return true;
	    	}
        }
        
        for (int i = 0; i < discoveredDevices.size(); i ++) {
        	
        	if (null == discoveredDevices.get(i).name) {
        		continue;
        	}
	    	if (discoveredDevices.get(i).name.equals(name)) {
	    		connectDevice(discoveredDevices.get(i), false);
	    		return true;
	    	}
        }
        
		return false;
	}
	
	/**
	 * Checks available first because adapter is null when the device has no Bluetooth.
	 */
	public boolean isEnabled() {
		if (isAvailable()) {
			return adapter.isEnabled();
		}
		return false;
	}
	
	/**
	 * Returns true when the adapter is already connectable and discoverable. Otherwise it requests
	 * 300 seconds of discoverability through an activity and returns false; with a non-Activity
	 * context no request is made and true is returned.
	 */
	public boolean makeDiscoverable() {
		if (! isEnabled()) {
			return false;
		}
		
		int mode = adapter.getScanMode();
		
    	if (mode !=
    		BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
    		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
    		intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);			
    		
    		Context context = app.getContext();
    		if (context instanceof Activity) {
    			((Activity) context).startActivityForResult(intent, requestDiscoverable);
    			return false;
    		}
    	}
    	return true;
	}
	
	/**
	 * Each notify method forwards to the listener and does nothing when none is set.
	 */
	public void notifyConnected() {
		if (listener != null) {
  		  listener.onConnected();
  	  }
	}
	
	public void notifyConnecting() {
		if (listener != null) {
			listener.onConnecting();
		}
	}
	
	public void notifyConnectionFailed() {
		if (listener != null) {
			listener.onConnectionFailed();
		}
	}
	
	public void notifyStateChanged(int state) {
		if (listener != null) {
			listener.onStateChanged(state);
		}
	}
	
	public void notifyDiscoveryFinished() {
		if (listener != null) {
			listener.onDiscoveryFinished();
		}
	}
	
	public void notifyDiscoveryStarted() {
		if (listener != null) {
			listener.onDiscoveryStarted();
		}
	}
	
	public void notifyConnectionLost() {
		if (listener != null) {
			listener.onConnectionLost();
		}
	}
	
    public void notifyToast(String strMSG) {
    	if (listener != null) {
			listener.onToast(strMSG);
		}
    }
    
	/**
	 * A scan already running is cancelled and then restarted; otherwise the actions are added and
	 * the receiver is registered once. Both lists are then cleared, bonded devices are reported as
	 * paired, and a new scan starts. Returns false only when Bluetooth is off or missing.
	 */
	public boolean startDiscovery() {
		if (! isEnabled()) {
			return false;
		}
		
		if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
		} else {
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

			if (receiver == null) {
				receiver = new DiscoveryReceiver(this);
				app.getContext().registerReceiver(receiver, filter);
			}
		}
		
		// Clearing here drops the previous scan's results, so the connectBy methods only see
		// devices from this scan.
		pairedDevices.clear();
		discoveredDevices.clear();
						
		// This local set shadows the field of the same name; addPairedDevice still fills the field
		// list.
		Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();	
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.name = device.getName();
				deviceInfo.address = device.getAddress();
				addPairedDevice(deviceInfo);
			}
		}
		// Results arrive later, through DiscoveryReceiver.
		adapter.startDiscovery();
		
		return true;
	}
	
	public void cancelDiscovery() {
		if (isEnabled()) {
			adapter.cancelDiscovery();
		}
	}

	// 停止连接
	public void stop() {
		// With no service started, the connection is stopped directly; otherwise stopping the
		// service takes its place.
		if (serviceIntent == null) {
			if (connection != null) {
				connection.stop();
			}
		} else {
			// CAUTION : stop service
			stopConnectionService();
			serviceIntent = null;
		}
	}
	
	/**
	 * Returns false whenever Bluetooth is off, even after launching the enable request, because
	 * the answer arrives later as an activity result tagged requestEnable. With a non-Activity
	 * context nothing is launched.
	 */
	public boolean ensureEnabled() {
		if (! isEnabled()) {		
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    		
			Context context = app.getContext();
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, requestEnable);
			}
			return false;
		}
		
		return true;
	}
		
	public void setConnection(BluetoothConnection connection) {
		this.connection = connection;
	}

	/**
	 * Only the first call acts: it creates the handler, starts the given service class and sets
	 * serviceRunning. Later calls keep the existing service, and every call returns true.
	 */
	public boolean startService(Class<?> cls) {
		if (serviceIntent == null) {
			handler = new MessageHandler();
			serviceIntent = new Intent(app.getContext(), cls);
			app.getContext().startService(serviceIntent);
			serviceRunning = true;
		}
		return true;
	}

	/**
	 * Also drops connection, so the next startServer builds a fresh one.
	 */
	public void stopConnectionService() {
		if (serviceIntent != null) {
			app.getContext().stopService(serviceIntent);
			serviceIntent = null;
			connection = null;
		}
	}
	
	/**
	 * Creates the connection and its handler only when none exists, clearing serviceRunning at
	 * that point, then starts the connection on every call.
	 */
	public boolean startServer() {
		
        if (connection == null) {
        	serviceRunning = false;
        	handler = new MessageHandler();
            // Initialize the connection to perform bluetooth connections
        	connection = new BluetoothConnection(app, handler);
        }
	
        connection.start();
			
		return true;
	}
	
	public void receiveMessage(String message) {
		
		// Text reaches the connection service only when startService ran and an instance exists,
		// and reaches the listener independently, so both can receive the same message.
		if (serviceRunning && TCBTConnectionService.getInstance() != null) {
			TCBTConnectionService.getInstance().onMessageReceived(message);
		}
		
		if (listener != null) {
			listener.onMessageReceived(message);
		}
	}
	
	// 发送信息
	public void send(String str) {
	// Check that we're actually connected before trying anything (3: connected)
		if (connection == null || connection.getState() != BluetoothConnection.stateConnected) {
            // Messages sent while not connected are dropped without notice.
            return;
        }
		
		// Check that there's actually something to send
        if (str.length() > 0) {
            // Get the message bytes and tell the connection to write
            byte[] send = str.getBytes();
            // Encoded with the platform default charset, the same one the read side decodes with;
            // an empty string sends nothing.
            connection.write(send);
        }
	}
	
	/**
	 * Null until startService or startServer runs.
	 */
	public Handler getHandler() {
		return handler;
	}
	
    /**
     * The secure value is stored before the insecure one is parsed, so a bad second string leaves
     * the new secure UUID paired with the old insecure one.
     */
    public void setUuids(String secureUuid, String insecureUuid) {        
        this.secureUuid = UUID.fromString(secureUuid);
        this.insecureUuid = UUID.fromString(insecureUuid);
    }

	public UUID getInsecureUuid() {
		return insecureUuid;
	}

	public UUID getSecureUuid() {
		return secureUuid;
	}

	public BluetoothConnection getConnection() {
		return connection;
	}

	/**
	 * Does nothing when no receiver is registered; afterwards receiver is null, so
	 * registerDiscoveryReceiver can register again.
	 */
	public void unregisterDiscoveryReceiver() {
		if (receiver != null) {
			app.getContext().unregisterReceiver(receiver);
		}
		receiver = null;
	}

	/**
	 * Registers only after startDiscovery has put actions in the filter and only when no receiver
	 * is registered, so a resume before any scan does nothing.
	 */
	public void registerDiscoveryReceiver() {					
		if (filter.countActions() != 0) {
			if (receiver == null) {
				receiver = new DiscoveryReceiver(this);
				app.getContext().registerReceiver(receiver, filter);
			}
		}
	}
	
	/**
	 * Drops the engine, the listener and both device lists; methods that use app or the lists
	 * afterwards would reach null.
	 */
	public void release() {
		this.app = null;
		this.listener = null;

		this.pairedDevices.clear();
		this.pairedDevices = null;
		
		this.discoveredDevices.clear();
		this.discoveredDevices = null;

	}
}
