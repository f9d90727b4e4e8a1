package zalritia.dm;

import zalritia.dm.connections.IDeviceIO;
import zalritia.dm.devices.DeviceInputProcessor;

/**
 * An InputDevice on a fake, already connected link, for tests. See InputDeviceFixture.
 */
public class FakeInputDevice extends InputDevice {

	public FakeInputDevice(String url, int id, IDeviceIO io) {
		// Test devices have no processor arguments and no last argument.
		super(url, id, new DeviceInputProcessor(null), null);
		// The command map follows the IO's device type; the connection wraps the same IO.
		setCommandMap(CommandMapFactory.getCommandMap(io.getDeviceType()));
		setConnection(new InputDeviceFixture.FakeConnection(url, io));
		setDeviceIO(io);
	}

	public void setDeviceID(int id) {
		// Lets a test change the id after construction.
		this.deviceId = id;
	}
}
