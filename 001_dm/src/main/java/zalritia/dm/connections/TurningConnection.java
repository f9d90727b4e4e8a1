package zalritia.dm.connections;

import zalritia.dm.InterfaceType;
import zalritia.dm.types.ConnectionType;

import java.io.IOException;

import org.simpleframework.xml.Element;

/**
 * Connection of a Turning receiver. The receiver SDK opens the receiver itself and reports it
 * present, so the connection starts connected; disconnect marks the receiver gone.
 */
public class TurningConnection implements IDeviceConnection {
	@Element(required = false)
	private ConnectionType connectionType = ConnectionType.TURNING_SDK;
	@Element(required = false)
	private String deviceUrl;
	private IDeviceIO deviceIO;
	private volatile boolean connected = true;

	@SuppressWarnings("unused")
	private TurningConnection() {
		connected = false;
	}

	public TurningConnection(IDeviceIO deviceIO) {
		this.deviceIO = deviceIO;
	}

	public IDeviceIO connect(String url) throws IOException {
		deviceUrl = url;
		connected = deviceIO != null;
		return deviceIO;
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isPhysicalDevicePresent() {
		return connected;
	}

	public ConnectionType getConnectionType() {
		return connectionType;
	}

	public String getDeviceUrl() {
		return deviceUrl;
	}

	public int getInterfaceTypeID() {
		return InterfaceType.USB.getTypeID();
	}
}
