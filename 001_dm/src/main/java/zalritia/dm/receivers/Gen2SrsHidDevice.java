package zalritia.dm.receivers;

/** A Gen2 receiver on USB HID (its own firmware updater); its IO reads the HID reports. */
public class Gen2SrsHidDevice extends SrsDevice {

	protected Gen2SrsHidDevice() {
	}

	/**
	 * All state is set by SrsDevice. This type only marks the receiver kind.
	 */
	public Gen2SrsHidDevice(int deviceId, String deviceUrl) {
		super(deviceId, deviceUrl);
	}
}
