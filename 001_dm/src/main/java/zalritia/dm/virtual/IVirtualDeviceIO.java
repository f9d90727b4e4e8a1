package zalritia.dm.virtual;

import zalritia.dm.connections.IDeviceConnection;
import zalritia.dm.connections.IDeviceIO;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A device IO that talks to the device simulator over the streams its VirtualConnection hands it.
 */
public interface IVirtualDeviceIO extends IDeviceIO {

	/**
	 * The IO opens no streams itself; both streams come from its VirtualConnection, as does the
	 * connection through setConnection.
	 */
	public void setInputStream(DataInputStream stream);

	public void setOutputStream(DataOutputStream stream);

	public void setConnection(IDeviceConnection connection);
}
