package zalritia.dm.connections.responseIO;

import Serialio.SerialPortLocal;

import zalritia.dm.connections.IDeviceIO;
import zalritia.dm.connections.serial.SerialConnection;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.receivers.responseIO.GtcoHSIRDeviceIO;
import zalritia.dm.receivers.responseIO.GtcoRfDeviceIO;
import zalritia.dm.types.ConnectionType;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * A ResponseIO receiver (GTCO RF or HSIR) on a serial port; the URL is the port name. The RF
 * receiver is tried first, then the HSIR one.
 */
public class ResponseIOConnection extends SerialConnection {
	private static final Logger logger = Logger.getLogger(ResponseIOConnection.class.getName());

	public ResponseIOConnection() {
		// Built as a GTCO_RF serial connection, then marked as RESPONSE_IO.
		super(DeviceType.GTCO_RF);
		connectionType = ConnectionType.RESPONSE_IO;
	}

	public IDeviceIO connect(String url) throws IOException {
		deviceUrl = url;
		port = new SerialPortLocal(url);
		// Both candidates read and write the same port streams. RF is tried first, and the first
		// one whose initialization succeeds is used.
		IDeviceIO[] candidates = { new GtcoRfDeviceIO(port.getInputStream(), port.getOutputStream()),
				new GtcoHSIRDeviceIO(port.getInputStream(), port.getOutputStream()) };
		for (IDeviceIO deviceIO : candidates) {
			try {
				// An IOException means that receiver is not on the port, so the next candidate is
				// tried.
				deviceIO.initializeDevice();
				connected = true;
				return deviceIO;
			} catch (IOException e) {
				logger.info(deviceIO.getClass().getSimpleName() + " not on " + url + ": " + e.getMessage());
			}
		}
		// When neither receiver answers, the port is closed and null is returned; connected stays
		// false.
		disconnect();
		return null;
	}
}
