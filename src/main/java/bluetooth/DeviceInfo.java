/*
 * A plain holder with no behaviour; both fields start null.
 */
package bluetooth;

/**
 * A Bluetooth device as the lobby lists it: its name (null when the device gives none) and its
 * MAC address.
 */
public class DeviceInfo {
	public String name;
	public String address;
}
