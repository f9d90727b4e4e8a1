package zalritia.dm.connections.usb;

import zalritia.dm.InterfaceType;
import zalritia.dm.connections.DeviceConnection;
import zalritia.dm.connections.IDeviceIO;
import zalritia.dm.types.ConnectionType;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * The connection of a device reached through an RF hub. There is no link of its own: the hub
 * marks the device powered on or off from its heartbeats, and connecting reinitializes the IO.
 */
public class RFCommHubDeviceConnection extends DeviceConnection {
	private static final Logger logger = Logger.getLogger(RFCommHubDeviceConnection.class.getName());

	private IDeviceIO deviceIO;
	/**
	 * Volatile so a power change made on another thread is seen by the next connect.
	 */
	private volatile boolean poweredOn;

	private RFCommHubDeviceConnection() {
		super(ConnectionType.RF, InterfaceType.USB);
	}

	public RFCommHubDeviceConnection(IDeviceIO deviceIO) {
		this();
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
		// Cleared first, so a connect to a device that is not powered on leaves it false.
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
			// Drops input queued for the device so a later connect does not replay it.
			deviceIO.clearMessage();
		}
	}

	/**
	 * Follows only the hub's power flag, not whether a connect succeeded.
	 */
	public boolean isPhysicalDevicePresent() {
		return poweredOn;
	}
}
