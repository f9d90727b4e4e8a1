package zalritia.dm.connections;

import zalritia.dm.InterfaceType;
import zalritia.dm.types.ConnectionType;

import org.simpleframework.xml.Element;

/**
 * What the connections share: the type and URL saved with the device, the connected flag and
 * the interface the link goes through. A connection counts as present while it is connected.
 */
public abstract class DeviceConnection implements IDeviceConnection {
	/**
	 * Optional, so a saved device without these elements still loads.
	 */
	@Element(required = false)
	protected ConnectionType connectionType;
	@Element(required = false)
	protected String deviceUrl;
	/**
	 * Volatile so a change made on one thread is seen by readers on other threads without a lock.
	 */
	protected volatile boolean connected;
	/**
	 * Not serialized; each subclass fixes it in its constructor.
	 */
	private final InterfaceType interfaceType;

	protected DeviceConnection(ConnectionType connectionType, InterfaceType interfaceType) {
		this.connectionType = connectionType;
		this.interfaceType = interfaceType;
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
		return interfaceType.getTypeID();
	}
}
