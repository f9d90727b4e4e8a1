package zalritia.dm;

import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.receivers.ISrsConfiguration;
import zalritia.dm.receivers.ISrsDeviceIO;
import zalritia.dm.receivers.SrsConfiguration;
import zalritia.dm.receivers.SrsDevice;

/**
 * A connected receiver for tests: either of a given type and firmware with its own
 * configuration, or around a given (mock) IO that it forwards to.
 */
public class FakeSrsDevice extends SrsDevice {
	private final DeviceType type;
	private final String firmware;
	private final ISrsConfiguration configuration = new SrsConfiguration();

	public FakeSrsDevice(DeviceType type, String firmware) {
		// Id 0 and a URL from the type name.
		super(0, "fake://" + type.name());
		this.type = type;
		this.firmware = firmware;
	}

	public FakeSrsDevice(ISrsDeviceIO deviceIO) {
		super(0, "fake://srs");
		// A null type selects forwarding to the given IO.
		this.type = null;
		this.firmware = null;
		setDeviceIO(deviceIO);
	}

	@Override
	public boolean isConnected() {
		// Always connected, whatever the IO does.
		return true;
	}

	@Override
	public DeviceType getDeviceType() {
		return type != null ? type : super.getDeviceType();
	}

	@Override
	public String getFirmware() {
		// Keyed on type, not firmware, so a typed device may return a null firmware.
		return type != null ? firmware : super.getFirmware();
	}

	@Override
	public ISrsConfiguration getConfiguration() {
		return type != null ? configuration : super.getConfiguration();
	}
}
