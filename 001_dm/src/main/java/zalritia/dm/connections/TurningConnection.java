package zalritia.dm.connections;

import zalritia.dm.InterfaceType;
import zalritia.dm.types.ConnectionType;

import java.io.IOException;

/**
 * Connection of a Turning receiver. The receiver SDK opens the receiver itself and reports it
 * present, so the connection starts connected; disconnect marks the receiver gone.
 */
public class TurningConnection extends DeviceConnection {
	private IDeviceIO deviceIO;

	/**
	 * Private; the public constructor chains to it.
	 */
	private TurningConnection() {
		super(ConnectionType.TURNING_SDK, InterfaceType.USB);
	}

	public TurningConnection(IDeviceIO deviceIO) {
		this();
		this.deviceIO = deviceIO;
		connected = true;
	}

	public IDeviceIO connect(String url) throws IOException {
		deviceUrl = url;
		// Connected only when IO was handed in; reconnecting returns the same IO.
		connected = deviceIO != null;
		return deviceIO;
	}
}
