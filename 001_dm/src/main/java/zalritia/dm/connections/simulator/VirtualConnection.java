package zalritia.dm.connections.simulator;

import zalritia.dm.IDevice;
import zalritia.dm.InterfaceType;
import zalritia.dm.connections.DeviceConnection;
import zalritia.dm.connections.IDeviceIO;
import zalritia.dm.connections.RFCommDeviceIO;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.virtual.IVirtualDeviceIO;
import zalritia.dm.virtual.VirtualUSBRFCommDeviceIO;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.logging.Logger;

import org.simpleframework.xml.Element;

/**
 * Connection to one device of the device simulator (see SimulatorDeviceDiscovery). The IO for a
 * device type comes from the registered factories; Mobi devices (an RF hub with a Mobi
 * attached) use VirtualUSBRFCommDeviceIO.
 */
public class VirtualConnection extends DeviceConnection {
	private static final Logger logger = Logger.getLogger(VirtualConnection.class.getName());
	/**
	 * Concurrent, as registerDeviceIO is public and may run while connect looks up factories on
	 * other threads.
	 */
	private static final Map<DeviceType, Supplier<IVirtualDeviceIO>> ioFactories = new ConcurrentHashMap<DeviceType, Supplier<IVirtualDeviceIO>>();

	static {
		// Every Mobi type gets its own factory, so each connect builds a new IO rather than
		// sharing one.
		for (DeviceType type : DeviceType.values()) {
			if (type.isMobi()) {
				// Non-zero, as RFCommDeviceIO only sends the friendly name through a non-zero handle.
				registerDeviceIO(type, () -> new VirtualUSBRFCommDeviceIO(1));
			}
		}
		// A later registration for the same type replaces the earlier one, so this entry wins if
		// SRS_GEN3 is also a Mobi type.
		registerDeviceIO(DeviceType.SRS_GEN3, zalritia.dm.receivers.gen3.VirtualGen3ReceiverDeviceIO::new);
	}

	/**
	 * Optional in the saved form; left as UNKNOWN it has no factory unless one is registered, and
	 * connect throws.
	 */
	@Element(required = false)
	private DeviceType deviceType = DeviceType.UNKNOWN;
	private Socket socket;
	private volatile boolean disconnectReceived;

	/**
	 * Used when the connection is read back from XML; deviceType then comes from the saved
	 * element.
	 */
	private VirtualConnection() {
		super(ConnectionType.SIMULATED, InterfaceType.UNKNOWN);
	}

	public VirtualConnection(DeviceType deviceType) {
		this();
		this.deviceType = deviceType;
	}

	/** Makes devices of the type reachable through the simulator with IOs from the factory. */
	public static void registerDeviceIO(DeviceType type, Supplier<IVirtualDeviceIO> factory) {
		ioFactories.put(type, factory);
	}

	/**
	 * Opens the simulator device at the URL (its simulator port); null when the simulator
	 * refuses it or the device does not configure.
	 */
	public IDeviceIO connect(String url) throws IOException {
		deviceUrl = url;
		// Cleared so a disconnect flagged on an earlier link does not carry over to this one.
		disconnectReceived = false;
		Supplier<IVirtualDeviceIO> factory = ioFactories.get(deviceType);
		// Checked before the socket opens, so an unsupported type leaves no link behind.
		if (factory == null) {
			throw new IOException("No simulated IO for " + deviceType);
		}
		socket = SimulatorDeviceDiscovery.openSocket("OPEN " + url);
		// Any first line but exactly "OK" counts as a refusal.
		if (!"OK".equals(SimulatorDeviceDiscovery.readLine(socket.getInputStream()))) {
			logger.info("Simulator refused device " + url);
			disconnect();
			return null;
		}
		IVirtualDeviceIO deviceIO = factory.get();
		// Streams, connection and type are all set before initializeDevice, which runs over this
		// link.
		deviceIO.setInputStream(new DataInputStream(socket.getInputStream()));
		deviceIO.setOutputStream(new DataOutputStream(socket.getOutputStream()));
		deviceIO.setConnection(this);
		deviceIO.setDeviceType(deviceType);
		// connected is already true while initializeDevice runs.
		connected = true;
		deviceIO.initializeDevice();
		// Only RFComm IOs are checked for configuration; any other IO is returned once
		// initialized.
		if (deviceIO instanceof RFCommDeviceIO && !((RFCommDeviceIO) deviceIO).isConfigured()) {
			logger.info("Simulated device " + url + " did not configure");
			disconnect();
			return null;
		}
		return deviceIO;
	}

	/**
	 * A second call only clears connected, as socket is null by then.
	 */
	public void disconnect() {
		connected = false;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				logger.info("Closing simulator link: " + e.getMessage());
			}
			// Dropped even when close failed, so the next disconnect does not close it again.
			socket = null;
		}
	}

	/**
	 * The simulator unplugged the device: the device in the list is disconnected, which closes
	 * the link (on its own thread, as this runs on the device's input thread).
	 */
	public void disconnectDevice() {
		// With no list model, or the URL not in it, the link is closed here directly.
		final IDevice device = InputDeviceListModel.getInstance() == null ? null : InputDeviceListModel.getInstance().getInputDevice(deviceUrl);
		if (device == null) {
			disconnect();
			return;
		}
		new Thread("Simulator unplug " + deviceUrl) {
			public void run() {
				device.disconnect();
			}
		}.start();
	}

	public void setDisconnectReceived(boolean disconnectReceived) {
		this.disconnectReceived = disconnectReceived;
	}
}
