/*
 * Lists the /dev entries whose names match USB serial adapter ports, sorted. For each port it
 * tries the caller's device types in order and stops at the first one that builds, or at once when
 * a connected device already holds that port. A found device goes to the DeviceDiscoveryService
 * when one is set, otherwise straight into listModel; with neither, it is built but listed
 * nowhere. Without a listModel every port also counts as free.
 */
package zalritia.dm.connections.serial;

import zalritia.dm.DeviceBuilder;
import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.IDevice;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.ui.InputDeviceListModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Finds devices on the serial ports of USB serial adapters (/dev/ttyUSB*, /dev/ttyACM*,
 * /dev/cu.usbserial*): each free port is tried with each device type in turn.
 */
public class SerialDeviceDiscovery {
	private static final Logger logger = Logger.getLogger(SerialDeviceDiscovery.class.getName());
	private static final SerialDeviceDiscovery INSTANCE = new SerialDeviceDiscovery();
	/**
	 * Must match the whole name: "ttyUSB0", "ttyACM12" and "cu.usbserial-A1" pass, "ttyS0" does
	 * not.
	 */
	private static final Pattern PORT_NAME = Pattern.compile("ttyUSB\\d+|ttyACM\\d+|cu\\.usbserial.*");

	private InputDeviceListModel listModel;

	public static SerialDeviceDiscovery getInstance() {
		return INSTANCE;
	}

	public void setInputDeviceListModel(InputDeviceListModel listModel) {
		this.listModel = listModel;
	}

	public ArrayList<String> getPortList() {
		ArrayList<String> ports = new ArrayList<String>();
		// listFiles gives null when /dev is missing or not a directory, and the result is then an
		// empty list.
		File[] entries = new File("/dev").listFiles();
		if (entries != null) {
			for (File entry : entries) {
				if (PORT_NAME.matcher(entry.getName()).matches()) {
					// The full path is kept because it serves as the device URL and as the key for
					// isPortUsed.
					ports.add(entry.getPath());
				}
			}
		}
		// Sorted so ports are tried in a fixed order; for example "/dev/ttyACM0" comes before
		// "/dev/ttyUSB0".
		Collections.sort(ports);
		return ports;
	}

	public void discoverSerialDevices(DeviceType[] deviceTypes) {
		for (String port : getPortList()) {
			for (DeviceType type : deviceTypes) {
				// Example with types [A, B]: if A fails and B builds, the loop moves to the next
				// port. A port that is in use breaks out before any type is tried.
				if (isPortUsed(port) || createDevice(ConnectionType.SERIAL, type, port)) {
					break;
				}
			}
		}
	}

	/** Older receivers that speak the ResponseIO protocol on a serial port. */
	public void discoverLegacySerialDevices() {
		for (String port : getPortList()) {
			if (!isPortUsed(port)) {
				// Each free port gets exactly one attempt, as a RESPONSE_IO device.
				createDevice(ConnectionType.RESPONSE_IO, DeviceType.GTCO_RF, port);
			}
		}
	}

	private boolean isPortUsed(String port) {
		IDevice device = listModel == null ? null : listModel.getInputDevice(port);
		// A listed device that is not connected does not hold its port, so the port is probed
		// again.
		return device != null && device.isConnected();
	}

	private boolean createDevice(ConnectionType connectionType, DeviceType type, String port) {
		DeviceBuilder builder = new DeviceBuilder();
		// False when no device of the type answers on the port; nothing is logged or listed then.
		if (!builder.createDevice(connectionType, type, port)) {
			return false;
		}
		logger.info("Found " + type + " on " + port);
		if (DeviceDiscoveryService.getInstance() != null) {
			DeviceDiscoveryService.getInstance().addToListModelWithoutDuplication(builder.getDevice());
		} else if (listModel != null) {
			listModel.addElement(builder.getDevice());
		}
		return true;
	}
}
