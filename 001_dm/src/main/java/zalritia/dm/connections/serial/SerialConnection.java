/*
 * Opens a serial port by the name in the URL and picks the device IO by deviceType. A type for
 * which isGtcoRF() holds never opens a port here: a ResponseIOConnection connects instead, each
 * listener is told of the swap, and its IO is returned even when null. Any other type opens the
 * port, builds and initializes its IO, and gives ISerialIO devices a second initialization on the
 * port. Any failure closes the port and returns null, so a device that is not there shows as null
 * rather than as an exception. connected becomes true only on success.
 */
package zalritia.dm.connections.serial;

import Serialio.SerialPortLocal;

import zalritia.dm.InterfaceType;
import zalritia.dm.connections.DeviceConnection;
import zalritia.dm.connections.IDeviceConnectionListener;
import zalritia.dm.connections.IDeviceIO;
import zalritia.dm.connections.ISerialIO;
import zalritia.dm.connections.Whiteboard8DeviceIO;
import zalritia.dm.connections.WhiteboardDeviceIO;
import zalritia.dm.connections.responseIO.ResponseIOConnection;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.receivers.SrsConfiguration;
import zalritia.dm.receivers.cpsir.CpsIrDeviceIO;
import zalritia.dm.receivers.gen2.Gen2RfSrsDeviceIO;
import zalritia.dm.types.ConnectionType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.simpleframework.xml.Element;

/**
 * A device of a known type on a serial port (the URL is the port name). A ResponseIO receiver
 * is handed over to a ResponseIOConnection, and the listeners are told of the swap.
 */
public class SerialConnection extends DeviceConnection {
	private static final Logger logger = Logger.getLogger(SerialConnection.class.getName());

	/**
	 * Optional in the serialized form. When absent it stays UNKNOWN, which createDeviceIO refuses.
	 */
	@Element(required = false)
	private DeviceType deviceType = DeviceType.UNKNOWN;
	/**
	 * Protected so ResponseIOConnection can store its own port here and reuse disconnect().
	 */
	protected SerialPortLocal port;
	/**
	 * Copy-on-write, so a listener can be added while connect iterates the list.
	 */
	private final List<IDeviceConnectionListener> listeners = new CopyOnWriteArrayList<IDeviceConnectionListener>();

	private SerialConnection() {
		super(ConnectionType.SERIAL, InterfaceType.SERIAL);
	}

	public SerialConnection(DeviceType deviceType) {
		this();
		this.deviceType = deviceType;
	}

	public void addConnectionListeners(IDeviceConnectionListener listener) {
		listeners.add(listener);
	}

	/**
	 * Opens the port and the device's IO on it; null when no device of the type answers.
	 */
	public IDeviceIO connect(String url) throws IOException {
		deviceUrl = url;
		if (deviceType.isGtcoRF()) {
			ResponseIOConnection responseIO = new ResponseIOConnection();
			// In this branch this instance's port stays null and its connected flag is not set;
			// the listeners are told of the swap whether or not the IO is null.
			IDeviceIO deviceIO = responseIO.connect(url);
			for (IDeviceConnectionListener listener : listeners) {
				listener.connectionChanged(this, responseIO);
			}
			return deviceIO;
		}
		port = new SerialPortLocal(url);
		try {
			IDeviceIO deviceIO = createDeviceIO(port.getInputStream(), port.getOutputStream());
			// Only ISerialIO devices get the second step with the open port. False from it means
			// no device of the type answered.
			if (deviceIO instanceof ISerialIO && !((ISerialIO) deviceIO).secondaryInitialization(port)) {
				logger.info("No " + deviceType + " answers on " + url);
				disconnect();
				return null;
			}
			connected = true;
			return deviceIO;
		} catch (IOException | IllegalStateException e) {
			logger.info("No " + deviceType + " on " + url + ": " + e.getMessage());
			disconnect();
			return null;
		}
	}

	private IDeviceIO createDeviceIO(InputStream in, OutputStream out) throws IOException {
		IDeviceIO deviceIO;
		// The first predicate that matches decides, so a type that satisfies more than one
		// predicate gets the earlier IO.
		if (deviceType.isCPSIR()) {
			deviceIO = new CpsIrDeviceIO(in, out, new SrsConfiguration());
		} else if (deviceType.isGen2Receiver() || deviceType == DeviceType.SRS_GEN2_RF) {
			deviceIO = new Gen2RfSrsDeviceIO(in, out, new SrsConfiguration());
		} else if (deviceType.isWhiteboard()) {
			WhiteboardDeviceIO whiteboard = new WhiteboardDeviceIO(in, out);
			whiteboard.initializeDevice();
			// The whiteboard is initialized before isSixByte is asked. It is kept as is, or
			// wrapped in Whiteboard8DeviceIO. Returning here skips the shared initializeDevice
			// below, so it is not initialized twice.
			return whiteboard.isSixByte() ? whiteboard : new Whiteboard8DeviceIO(whiteboard);
		} else {
			// UNKNOWN and every unlisted type end here; connect catches this and returns null.
			throw new IOException("No serial IO for " + deviceType);
		}
		deviceIO.initializeDevice();
		return deviceIO;
	}

	public void disconnect() {
		// The port is closed once and then nulled, so a repeated disconnect only clears the flag.
		connected = false;
		if (port != null) {
			try {
				port.close();
			} catch (IOException e) {
				logger.info("Closing " + deviceUrl + ": " + e.getMessage());
			}
			port = null;
		}
	}

	/** The port is still there (a USB serial adapter unplugged takes its port with it). */
	public boolean isPhysicalDevicePresent() {
		// Compares deviceUrl with a fresh scan of /dev, so the URL must be the full path form that
		// scan produces, for example "/dev/ttyUSB0".
		return SerialDeviceDiscovery.getInstance().getPortList().contains(deviceUrl);
	}
}
