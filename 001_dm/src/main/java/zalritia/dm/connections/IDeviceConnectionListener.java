package zalritia.dm.connections;

/**
 * Told when a connection is replaced by another one for the same device.
 */
public interface IDeviceConnectionListener {
	/**
	 * oldConnection is the one being replaced, and newConnection takes over the same device.
	 */
	public void connectionChanged(IDeviceConnection oldConnection, IDeviceConnection newConnection);
}
