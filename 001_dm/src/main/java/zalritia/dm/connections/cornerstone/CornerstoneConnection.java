package zalritia.dm.connections.cornerstone;

import zalritia.dm.InterfaceType;
import zalritia.dm.connections.DeviceConnection;
import zalritia.dm.connections.IDeviceIO;
import zalritia.dm.receivers.SoapSRSServiceIO;
import zalritia.dm.types.ConnectionType;

import java.io.IOException;

/**
 * The link to the remote (Cornerstone) session server. Its IO posts each session step to the
 * server named by the client's session configuration, so connecting only makes that IO.
 */
public class CornerstoneConnection extends DeviceConnection {
	public CornerstoneConnection() {
		// There is no physical interface behind this link, so both types are UNKNOWN.
		super(ConnectionType.UNKNOWN, InterfaceType.UNKNOWN);
	}

	/**
	 * Opens nothing and so cannot fail; the URL is only recorded.
	 */
	public IDeviceIO connect(String url) throws IOException {
		deviceUrl = url;
		connected = true;
		return new SoapSRSServiceIO();
	}
}
