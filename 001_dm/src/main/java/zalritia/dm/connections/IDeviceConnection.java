package zalritia.dm.connections;

import zalritia.dm.DeviceManagerServiceList;
import zalritia.dm.types.ConnectionType;

import java.io.IOException;
import java.net.Socket;

/**
 * The link to one device (or server); connect returns the IO that talks to it, or null.
 */
public interface IDeviceConnection {
	/**
	 * Null is a valid result: some connections have no IO of their own, and others return null
	 * when the device does not answer.
	 */
	public IDeviceIO connect(String url) throws IOException;
	public void disconnect();
	public boolean isConnected();
	public boolean isPhysicalDevicePresent();
	public ConnectionType getConnectionType();
	public String getDeviceUrl();
	public int getInterfaceTypeID();

	/** Only server connections have a service list. */
	public default DeviceManagerServiceList getDeviceManagerServiceList() {
		return null;
	}

	/** Only socket connections have a single client socket. */
	public default Socket getClient() {
		return null;
	}
}
