package zalritia.dm.connections.responseIO;

import Serialio.SerialPortLocal;

import zalritia.dm.InterfaceType;
import zalritia.dm.connections.DeviceConnection;
import zalritia.dm.connections.IDeviceIO;
import zalritia.dm.connections.serial.SerialDeviceDiscovery;
import zalritia.dm.receivers.responseIO.GtcoHSIRDeviceIO;
import zalritia.dm.receivers.responseIO.GtcoRfDeviceIO;
import zalritia.dm.types.ConnectionType;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * A ResponseIO receiver (GTCO RF or HSIR) on a serial port; the URL is the port name. The RF
 * receiver is tried first, then the HSIR one.
 */
public class ResponseIOConnection extends DeviceConnection {
	private static final Logger logger = Logger.getLogger(ResponseIOConnection.class.getName());

	private SerialPortLocal port;

	public ResponseIOConnection() {
		super(ConnectionType.RESPONSE_IO, InterfaceType.SERIAL);
	}

	public IDeviceIO connect(String url) throws IOException {
		deviceUrl = url;
		port = new SerialPortLocal(url);
		IDeviceIO[] candidates = { new GtcoRfDeviceIO(port.getInputStream(), port.getOutputStream()),
				new GtcoHSIRDeviceIO(port.getInputStream(), port.getOutputStream()) };
		for (IDeviceIO deviceIO : candidates) {
			try {
				deviceIO.initializeDevice();
				connected = true;
				return deviceIO;
			} catch (IOException e) {
				logger.info(deviceIO.getClass().getSimpleName() + " not on " + url + ": " + e.getMessage());
			}
		}
		disconnect();
		return null;
	}

	public void disconnect() {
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

	public boolean isPhysicalDevicePresent() {
		return SerialDeviceDiscovery.getInstance().getPortList().contains(deviceUrl);
	}
}
