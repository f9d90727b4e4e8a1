package zalritia.dm.connections;

import zalritia.dm.InterfaceType;
import zalritia.dm.types.ConnectionType;

import java.io.IOException;

/**
 * Connection of the virtual tablet Workspace creates; its data arrive through Workspace
 * messages, so connecting only makes the tablet's IO.
 */
public class WorkspaceTabletConnection extends DeviceConnection {
	private WorkspaceTabletConnection() {
		// There is no physical interface, so the type is UNKNOWN.
		super(ConnectionType.WORKSPACE, InterfaceType.UNKNOWN);
	}

	/** deviceUrl: the Workspace message the tablet was created from. */
	public WorkspaceTabletConnection(String deviceUrl) {
		this();
		this.deviceUrl = deviceUrl;
	}

	/**
	 * Each call makes a new IO from the argument, and deviceUrl is not changed.
	 */
	public IDeviceIO connect(String port) throws IOException {
		connected = true;
		return new WorkspaceTabletDeviceIO(port);
	}
}
