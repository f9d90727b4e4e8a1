package zalritia.dm.connections.cornerstone;

import zalritia.dm.InterfaceType;
import zalritia.dm.connections.IDeviceConnection;
import zalritia.dm.connections.IDeviceIO;
import zalritia.dm.receivers.SoapSRSServiceIO;
import zalritia.dm.types.ConnectionType;

import java.io.IOException;

/**
 * The link to the remote (Cornerstone) session server. Its IO posts each session step to the
 * server named by the client's session configuration, so connecting only makes that IO.
 */
public class CornerstoneConnection implements IDeviceConnection {
	private String deviceUrl;
	private volatile boolean connected;

	public IDeviceIO connect(String url) throws IOException {
		deviceUrl = url;
		connected = true;
		return new SoapSRSServiceIO();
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
		return ConnectionType.UNKNOWN;
	}

	public String getDeviceUrl() {
		return deviceUrl;
	}

	public int getInterfaceTypeID() {
		return InterfaceType.UNKNOWN.getTypeID();
	}
}
