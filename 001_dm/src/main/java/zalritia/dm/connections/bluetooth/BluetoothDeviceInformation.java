package zalritia.dm.connections.bluetooth;

/**
 * A Bluetooth device seen by discovery: its address, friendly name and the URL it is opened by.
 */
public class BluetoothDeviceInformation {
	private final String address;
	private final String friendlyName;

	/**
	 * When discovery cannot read the name, the friendly name is the address itself.
	 */
	public BluetoothDeviceInformation(String address, String friendlyName) {
		this.address = address;
		this.friendlyName = friendlyName;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	/** The serial port profile URL on channel 1, which the device list uses as the device's id. */
	public String getDeviceId() {
		return "btspp://" + address + ":1";
	}

	public String toString() {
		return friendlyName + " (" + address + ")";
	}
}
