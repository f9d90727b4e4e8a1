package zalritia.dm.connections.simulator;

import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.types.ConnectionType;

/**
 * A device the simulator offers: its port (the URL it is opened by), type and connection type.
 */
public class DiscoveredSimulatorDevice {
	/**
	 * The simulator's own port string, which is sent in an "OPEN port" command.
	 */
	private final String connPort;
	private final DeviceType deviceType;
	private final ConnectionType connType;

	public DiscoveredSimulatorDevice(String connPort, DeviceType deviceType, ConnectionType connType) {
		this.connPort = connPort;
		this.deviceType = deviceType;
		this.connType = connType;
	}

	public String getConnPort() {
		return connPort;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public ConnectionType getConnType() {
		return connType;
	}

	public String toString() {
		// For example, "MOBI_TOUCH on simulator port 1 (SIMULATED)".
		return deviceType.name() + " on simulator port " + connPort + " (" + connType.name() + ")";
	}
}
