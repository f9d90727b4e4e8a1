package zalritia.dm.connections;

import zalritia.dm.InterfaceType;
import zalritia.dm.types.ConnectionType;

import java.io.IOException;

/**
 * Test helper: the serial connection of a device whose IO a test sets up itself (emulated from
 * stream files), so it is plugged in from the start and connecting yields no IO of its own.
 */
public class EmulatedDeviceConnection extends DeviceConnection {
	public EmulatedDeviceConnection() {
		super(ConnectionType.SERIAL, InterfaceType.SERIAL);
		connected = true;
	}

	public IDeviceIO connect(String url) throws IOException {
		deviceUrl = url;
		connected = true;
		// No IO is returned here because the test supplies its own, so callers must accept null.
		return null;
	}
}
