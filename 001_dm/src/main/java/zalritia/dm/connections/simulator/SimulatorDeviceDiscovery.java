package zalritia.dm.connections.simulator;

import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.types.ConnectionType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Asks the device simulator on this machine (TCP on the loopback address) which devices it
 * offers. The port is the system property zalritia.dm.simulator.port, else DEFAULT_PORT.
 * Protocol: a command line ("LIST" or "OPEN port"); LIST answers one "port DeviceType
 * ConnectionType" line per device and "END"; OPEN answers "OK" or "NO", then carries the
 * device's raw packets.
 */
public class SimulatorDeviceDiscovery {
	private static final Logger logger = Logger.getLogger(SimulatorDeviceDiscovery.class.getName());
	public static final int DEFAULT_PORT = 19876;
	/**
	 * One second to connect. A LIST reply may then take up to five times as long.
	 */
	private static final int CONNECT_TIMEOUT = 1000;

	public static int getPort() {
		// A missing or non-numeric property gives DEFAULT_PORT.
		return Integer.getInteger("zalritia.dm.simulator.port", DEFAULT_PORT);
	}

	static Socket openSocket(String command) throws IOException {
		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), getPort()), CONNECT_TIMEOUT);
		OutputStream out = socket.getOutputStream();
		out.write((command + "\n").getBytes(StandardCharsets.US_ASCII));
		out.flush();
		return socket;
	}

	/** Reads one line without buffering past it, so binary data after it stays in the stream. */
	static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		// A '\r' is dropped, so CRLF lines read the same as LF lines.
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		// Null only when the stream ends before any character; a last line with no '\n' is still
		// returned.
		return c < 0 && line.length() == 0 ? null : line.toString();
	}

	/**
	 * Empty when no simulator runs.
	 */
	public List<DiscoveredSimulatorDevice> discoverDevices() {
		List<DiscoveredSimulatorDevice> devices = new ArrayList<DiscoveredSimulatorDevice>();
		try (Socket socket = openSocket("LIST")) {
			// A simulator that goes silent fails with a SocketTimeoutException after 5 s. That is
			// an IOException, and the devices read until then are kept.
			socket.setSoTimeout(CONNECT_TIMEOUT * 5);
			InputStream in = socket.getInputStream();
			String line;
			// The list ends at "END" or at the end of the stream, whichever comes first.
			while ((line = readLine(in)) != null && !line.equals("END")) {
				String[] fields = line.trim().split("\\s+");
				try {
					// A line such as "1 MOBI_TOUCH SIMULATED". A line with fewer than three
					// fields, or with an unknown enum name, throws a RuntimeException and is
					// skipped.
					devices.add(new DiscoveredSimulatorDevice(fields[0], DeviceType.valueOf(fields[1]), ConnectionType.valueOf(fields[2])));
				} catch (RuntimeException e) {
					logger.warning("Ignoring simulator device line: " + line);
				}
			}
		} catch (IOException e) {
			logger.info("No device simulator on port " + getPort() + ": " + e.getMessage());
		}
		return devices;
	}
}
