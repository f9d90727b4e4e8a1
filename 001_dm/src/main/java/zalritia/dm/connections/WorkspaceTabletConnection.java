package zalritia.dm.connections;

import zalritia.dm.InterfaceType;
import zalritia.dm.types.ConnectionType;

import java.io.IOException;

import org.simpleframework.xml.Element;

/**
 * Connection of the virtual tablet Workspace creates; its data arrive through Workspace
 * messages, so connecting only makes the tablet's IO.
 */
public class WorkspaceTabletConnection implements IDeviceConnection {
	@Element(required = false)
	private ConnectionType connectionType = ConnectionType.WORKSPACE;
	/** The Workspace message the tablet was created from. */
	@Element(required = false)
	private String deviceUrl;
	private volatile boolean connected;

	@SuppressWarnings("unused")
	private WorkspaceTabletConnection() {
	}

	public WorkspaceTabletConnection(String deviceUrl) {
		this.deviceUrl = deviceUrl;
	}

	public IDeviceIO connect(String port) throws IOException {
		connected = true;
		return new WorkspaceTabletDeviceIO(port);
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
		return InterfaceType.UNKNOWN.getTypeID();
	}
}
