/*
 * Discovers Bluetooth devices through a general inquiry and records each address with its friendly
 * name in one static Properties map, which every instance and every static lookup share.
 * loadDiscoveredDevices and saveDiscoveredDevices persist that map to a file named from the
 * dm.user property. getDeviceID and getFriendlyName read the map. A separate static serial port
 * profile server accepts incoming links on a daemon thread and passes each one to the device list
 * model, which either reconnects a known device over the link or adds a new one. The server field
 * is the only on/off signal: start sets it, and stop clears it and closes the notifier, which ends
 * the accept loop.
 */
package zalritia.dm.connections.bluetooth;

import zalritia.dm.DeviceBuilder;
import zalritia.dm.DeviceManager;
import zalritia.dm.IDevice;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.ui.InputDeviceListModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * Bluetooth pads and whiteboards: inquiry for devices (kept in a file in the user folder, address
 * to friendly name) and a serial port profile server that paired devices connect to.
 */
public class BluetoothDeviceDiscovery {
	private static final Logger logger = Logger.getLogger(BluetoothDeviceDiscovery.class.getName());
	/**
	 * Serial port profile UUID, placed in the URL the server opens.
	 */
	private static final UUID SERIAL_PORT_PROFILE = new UUID(0x1101);
	/**
	 * Static, so discover on any instance writes into the same map that the static lookups and
	 * save read. Keys are addresses as the remote device reports them; values are friendly names.
	 */
	private static final Properties discoveredDevices = new Properties();
	/**
	 * Volatile because the acceptor thread reads it on every loop while start and stop write it
	 * from other threads. Null means no server is running.
	 */
	private static volatile StreamConnectionNotifier server;

	public enum StrategyType {
		DISCOVER_DEVICES
	}

	public enum FilterType {
		LAST_FOUR_BLUETOOTH_ADDRESS
	}

	private final StrategyType strategy;
	private final FilterType filter;
	private final String filterValue;

	/**
	 * Private; getInstance is the only way in, and each call gives a new object with its own
	 * strategy and filter.
	 */
	private BluetoothDeviceDiscovery(StrategyType strategy, FilterType filter, String filterValue) {
		this.strategy = strategy;
		this.filter = filter;
		this.filterValue = filterValue;
	}

	public static BluetoothDeviceDiscovery getInstance(StrategyType strategy, FilterType filter, String filterValue) {
		return new BluetoothDeviceDiscovery(strategy, filter, filterValue);
	}

	private static File getFile() {
		// No separator is added, so the file name is joined to the dm.user value exactly as that
		// value stands.
		return new File(DeviceManager.getProperty("dm.user") + ".zalriTiaBluetoothDevices.properties");
	}

	private static LocalDevice getLocalDevice() {
		try {
			return LocalDevice.getLocalDevice();
		} catch (Exception | LinkageError e) {
			logger.info("No Bluetooth adapter: " + e);
			return null;
		}
	}

	/** True when a Bluetooth adapter is available. */
	public static boolean deviceAttached() {
		return getLocalDevice() != null;
	}

	public static String getActiveBluetoothStackName() {
		// Reads the stack-name property only after an adapter was found; otherwise answers "none".
		return deviceAttached() ? LocalDevice.getProperty("bluecove.stack") : "none";
	}

	/** The last four hex digits of an address in any notation, e.g. "00:10:C6:A1:B2:C3" gives "B2C3". */
	public static String extractBluetoothAddress(String address) {
		// Trace: "00:10:C6:A1:B2:C3" strips to "0010C6A1B2C3", and the last four characters give
		// "B2C3". Input of four or fewer hex digits comes back whole, and input with none gives
		// "".
		String hex = address.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
		return hex.length() > 4 ? hex.substring(hex.length() - 4) : hex;
	}

	/** The id of a device discovered before whose address ends with the digits, or null. */
	public static String getDeviceID(String lastFourHex) {
		synchronized (discoveredDevices) {
			for (String address : discoveredDevices.stringPropertyNames()) {
				// Case-insensitive suffix test. If several remembered addresses end in the same
				// digits, whichever the set yields first wins.
				if (address.toUpperCase().endsWith(lastFourHex.toUpperCase())) {
					return new BluetoothDeviceInformation(address, discoveredDevices.getProperty(address)).getDeviceId();
				}
			}
		}
		return null;
	}

	/** The friendly name discovery saw for the address, or null. */
	public static String getFriendlyName(String address) {
		return discoveredDevices.getProperty(address);
	}

	public static void clearList() {
		// Empties only the map in memory; the file keeps its entries until the next save.
		discoveredDevices.clear();
	}

	public static void loadDiscoveredDevices() {
		File file = getFile();
		// A missing file leaves the map as it is. load adds to the entries already present rather
		// than replacing them.
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				discoveredDevices.load(in);
			} catch (IOException e) {
				logger.log(Level.WARNING, "Cannot read " + file, e);
			}
		}
	}

	public static void saveDiscoveredDevices() {
		// Rewrites the whole file from the map each time.
		try (OutputStream out = new FileOutputStream(getFile())) {
			discoveredDevices.store(out, "Bluetooth devices: address=friendly name");
		} catch (IOException e) {
			logger.log(Level.WARNING, "Cannot write " + getFile(), e);
		}
	}

	/**
	 * Runs an inquiry and returns the devices that pass the filter; they are also remembered.
	 */
	public List<BluetoothDeviceInformation> discover() {
		final List<BluetoothDeviceInformation> found = new ArrayList<BluetoothDeviceInformation>();
		LocalDevice local = getLocalDevice();
		// With no adapter or another strategy, no inquiry runs and the empty list is returned.
		if (local == null || strategy != StrategyType.DISCOVER_DEVICES) {
			return found;
		}
		final Object inquiryDone = new Object();
		DiscoveryListener listener = new DiscoveryListener() {
			public void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
				String address = device.getBluetoothAddress();
				// With the last-four filter, a device passes only when its last four hex digits
				// equal filterValue ignoring case; for example "b2c3" matches "0010C6A1B2C3". Any
				// other filter lets every device through.
				if (filter != FilterType.LAST_FOUR_BLUETOOTH_ADDRESS || extractBluetoothAddress(address).equalsIgnoreCase(filterValue)) {
					String name;
					try {
						name = device.getFriendlyName(false);
					} catch (IOException e) {
						// When the name cannot be read, the address stands in as the name, both in
						// the result and in the remembered map.
						name = address;
					}
					found.add(new BluetoothDeviceInformation(address, name));
					// Remembered at once, but written to disk only when saveDiscoveredDevices is
					// called.
					discoveredDevices.setProperty(address, name);
				}
			}

			public void inquiryCompleted(int type) {
				synchronized (inquiryDone) {
					// Wakes discover, which is waiting on the same monitor.
					inquiryDone.notifyAll();
				}
			}

			public void servicesDiscovered(int transactionId, ServiceRecord[] records) {
			}

			public void serviceSearchCompleted(int transactionId, int responseCode) {
			}
		};
		try {
			// startInquiry is called while this monitor is held, so inquiryCompleted cannot take
			// the monitor and notify until wait() releases it. Without this ordering the
			// notification could come first, and discover would wait with nothing left to wake it.
			synchronized (inquiryDone) {
				// When the inquiry does not start, there is no wait and the empty list is
				// returned.
				if (local.getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, listener)) {
					inquiryDone.wait();
				}
			}
		} catch (Exception e) {
			// Any failure, interruption included, is logged, and the devices found so far are
			// still returned.
			logger.log(Level.WARNING, "Bluetooth inquiry failed", e);
		}
		return found;
	}

	public static boolean isRemoteConnectionServerRunning() {
		return server != null;
	}

	/**
	 * Accepts the serial port profile connections of paired devices: a known device is
	 * reconnected over the new link, another one is added to the list.
	 */
	public static synchronized void startRemoteConnectionServer(final InputDeviceListModel model) {
		// Synchronized with stop. A second start while a server runs, or a start with no adapter,
		// does nothing.
		if (server != null || !deviceAttached()) {
			return;
		}
		try {
			server = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + SERIAL_PORT_PROFILE + ";name=DeviceManager");
		} catch (IOException e) {
			logger.log(Level.WARNING, "Cannot start the Bluetooth server", e);
			return;
		}
		Thread acceptor = new Thread("Bluetooth remote connection server") {
			public void run() {
				// Checked on every loop, so clearing server in stop ends the thread after the next
				// accept returns or fails.
				while (server != null) {
					try {
						// Blocks until a paired device connects.
						StreamConnection link = server.acceptAndOpen();
						String address = RemoteDevice.getRemoteDevice(link).getBluetoothAddress();
						accept(model, new BluetoothDeviceInformation(address, address).getDeviceId(), link);
					} catch (IOException e) {
						// Once stop has cleared server, the failure caused by closing the notifier
						// is expected and is not logged.
						if (server != null) {
							logger.log(Level.WARNING, "Bluetooth accept failed", e);
						}
					}
				}
			}
		};
		// Daemon, so a blocked accept does not keep the JVM alive.
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private static void accept(InputDeviceListModel model, String url, StreamConnection link) {
		IDevice device = model.getInputDevice(url);
		DeviceBuilder builder = new DeviceBuilder();
		if (device != null) {
			// A known device gets the new link swapped in. Its input thread restarts only if
			// connect succeeds.
			builder.rebuildConnection(device, link);
			if (device.connect()) {
				device.startProcessInputThread();
			}
		} else if (builder.createDevice(ConnectionType.BLUETOOTH, url, link)) {
			model.addElement(builder.getDevice());
		}
	}

	public static synchronized void stopRemoteConnectionServer() {
		// The field is cleared before the notifier is closed, so the acceptor already sees null
		// when its pending accept fails.
		StreamConnectionNotifier running = server;
		server = null;
		if (running != null) {
			try {
				running.close();
			} catch (IOException e) {
				logger.info("Closing the Bluetooth server: " + e.getMessage());
			}
		}
	}
}
