package zalritia.dm.receivers;

/**
 * A Gen3 receiver played by the device simulator (its IO is a VirtualGen3ReceiverDeviceIO,
 * whose serial number names the simulator device).
 */
public class VirtualGen3SrsDevice extends Gen3SrsDevice {

	protected VirtualGen3SrsDevice() {
	}

	/**
	 * Adds nothing to Gen3SrsDevice beyond its type.
	 */
	public VirtualGen3SrsDevice(int deviceId, String deviceUrl) {
		super(deviceId, deviceUrl);
	}
}
