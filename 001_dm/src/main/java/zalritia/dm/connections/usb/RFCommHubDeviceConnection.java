package zalritia.dm.connections.usb;

import zalritia.dm.InterfaceType;
import zalritia.dm.connections.IDeviceConnection;
import zalritia.dm.connections.IDeviceIO;
import zalritia.dm.types.ConnectionType;

import java.io.IOException;
import java.util.logging.Logger;

import org.simpleframework.xml.Element;

/**
 * The connection of a device reached through an RF hub. There is no link of its own: the hub
 * marks the device powered on or off from its heartbeats, and connecting reinitializes the IO.
 */
public class RFCommHubDeviceConnection implements IDeviceConnection {
	private static final Logger logger = Logger.getLogger(RFCommHubDeviceConnection.class.getName());

	@Element(required = false)
	private ConnectionType connectionType = ConnectionType.RF;
	@Element(required = false)
	private String deviceUrl;
	private IDeviceIO deviceIO;
	private volatile boolean poweredOn;
	private volatile boolean connected;

	@SuppressWarnings("unused")
	private RFCommHubDeviceConnection() {
	}

	public RFCommHubDeviceConnection(IDeviceIO deviceIO) {
		this.deviceIO = deviceIO;
	}

	public void setPoweredOn(boolean poweredOn) {
		this.poweredOn = poweredOn;
	}

	/**
	 * Returns the device's IO when the hub has seen it powered on, else null.
	 */
	public IDeviceIO connect(String url) throws IOException {
		deviceUrl = url;
		connected = false;
		if (poweredOn && deviceIO != null) {
			deviceIO.initializeDevice();
			connected = true;
			return deviceIO;
		}
		logger.info("RF device " + url + " is not powered on");
		return null;
	}

	/** Stops the hub from writing to the device and drops its queued input. */
	public void disconnect() {
		connected = false;
		if (deviceIO != null) {
			deviceIO.clearMessage();
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isPhysicalDevicePresent() {
		return poweredOn;
	}

	public ConnectionType getConnectionType() {
		return connectionType;
	}

	public String getDeviceUrl() {
		return deviceUrl;
	}

	public int getInterfaceTypeID() {
		return InterfaceType.USB.getTypeID();
	}
}
