package zalritia.dm.receivers;

import zalritia.dm.receivers.gen3.Gen3ReceiverDeviceIO;

/** A Gen3 (Pulse) receiver; its input thread first drains what the base sent before. */
public class Gen3SrsDevice extends SrsDevice {

	protected Gen3SrsDevice() {
	}

	public Gen3SrsDevice(int deviceId, String deviceUrl) {
		super(deviceId, deviceUrl);
	}

	@Override
	public void prepareForInput() {
		// Other IO types and a null deviceIO get no preparation, because instanceof is false for
		// null.
		if (deviceIO instanceof Gen3ReceiverDeviceIO) {
			((Gen3ReceiverDeviceIO) deviceIO).prepareForInput();
		}
	}
}
