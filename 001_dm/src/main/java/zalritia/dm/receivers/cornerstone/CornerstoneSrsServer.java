package zalritia.dm.receivers.cornerstone;

import zalritia.dm.connections.cornerstone.CornerstoneConnection;
import zalritia.dm.deviceapi.xml.IRoster;
import zalritia.dm.deviceapi.xml.IVClickerSessionConfiguration;
import zalritia.dm.receivers.SoapSRSServiceIO;
import zalritia.dm.receivers.SrsDevice;

/**
 * The remote (Cornerstone) session server, run beside the local receivers when a client allows
 * a remote session; its IO posts the session steps to the server.
 */
public class CornerstoneSrsServer extends SrsDevice {
	public CornerstoneSrsServer(CornerstoneConnection connection) {
		setConnection(connection);
		setDeviceIO(new SoapSRSServiceIO());
	}


	public boolean startClass(IRoster roster, IVClickerSessionConfiguration config) {
		return ((SoapSRSServiceIO) getDeviceIO()).startClass(roster, config);
	}
}
