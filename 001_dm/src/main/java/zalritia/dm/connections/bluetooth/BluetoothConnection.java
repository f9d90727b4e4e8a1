/*
 * Turns a Bluetooth serial link into the IO of a pad or whiteboard. connect reuses a stream set
 * through setStreamConnection, or opens one from the URL. It then builds WhiteboardDeviceIO or
 * SP400DeviceIO by the device name and initializes it. Only after that succeeds is the connection
 * marked connected. A failure, or disconnect, closes the stream and clears it, so the next connect
 * opens a fresh one.
 */
package zalritia.dm.connections.bluetooth;

import zalritia.dm.InterfaceType;
import zalritia.dm.connections.DeviceConnection;
import zalritia.dm.connections.IDeviceIO;
import zalritia.dm.connections.PointerDeviceIO;
import zalritia.dm.connections.SP400DeviceIO;
import zalritia.dm.connections.WhiteboardDeviceIO;
import zalritia.dm.types.ConnectionType;

import java.io.IOException;
import java.util.logging.Logger;

import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * A pad or whiteboard over the Bluetooth serial port profile. It uses the link a device opened
 * to us when there is one, else it opens one. The URL is "btspp://ADDRESS:1" or a friendly
 * name that ends in "( ADDRESS:1 )"; whiteboards have "WB" in their name.
 */
public class BluetoothConnection extends DeviceConnection {
	private static final Logger logger = Logger.getLogger(BluetoothConnection.class.getName());

	private StreamConnection streamConnection;

	public BluetoothConnection() {
		super(ConnectionType.BLUETOOTH, InterfaceType.BLUETOOTH);
	}

	public void setStreamConnection(StreamConnection streamConnection) {
		this.streamConnection = streamConnection;
	}

	public IDeviceIO connect(String url) throws IOException {
		String name = url;
		if (url.contains("( ")) {
			url = "btspp://" + url.substring(url.indexOf("( ") + 2, url.lastIndexOf(" )"));
		} else {
			String address = url.replace("btspp://", "").split(":")[0];
			name = BluetoothDeviceDiscovery.getFriendlyName(address) == null ? "" : BluetoothDeviceDiscovery.getFriendlyName(address);
		}
		deviceUrl = url;
		if (streamConnection == null) {
			streamConnection = (StreamConnection) Connector.open(url);
		}
		try {
			PointerDeviceIO deviceIO = name.contains("WB")
					? new WhiteboardDeviceIO(streamConnection.openInputStream(), streamConnection.openOutputStream())
					: new SP400DeviceIO(streamConnection.openInputStream(), streamConnection.openOutputStream());
			deviceIO.setHostAddress(LocalDevice.getLocalDevice().getBluetoothAddress());
			// Initialization runs before connected is set, so a device that does not answer leaves
			// the connection unconnected.
			deviceIO.initializeDevice();
			connected = true;
			return deviceIO;
		} catch (IOException | IllegalStateException e) {
			logger.info("No device answers on " + url + ": " + e.getMessage());
			// Closing and clearing the stream here keeps a later connect from reusing the link
			// that just failed.
			disconnect();
			return null;
		}
	}

	public void disconnect() {
		connected = false;
		if (streamConnection != null) {
			try {
				streamConnection.close();
			} catch (IOException e) {
				logger.info("Closing " + deviceUrl + ": " + e.getMessage());
			}
			streamConnection = null;
		}
	}
}
