// Stand-in for the real devices: part of the device simulator (see DeviceSimulator).
package simulator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * One device the simulator offers. Implementations need a public no-argument constructor, so
 * DeviceSimulator can create them by kind or class name.
 */
public interface SimulatedDevice {

	/** Name of the device manager's DeviceType constant, e.g. "MOBI_TOUCH". */
	String getDeviceType();

	/** Name of the device manager's ConnectionType constant it is reached by, e.g. "SIMULATED". */
	String getConnectionType();

	/** Serves one device manager link: reads its packets from in, writes to out, until in ends. */
	void serve(InputStream in, OutputStream out) throws IOException;

	/** Carries out a typed command (its words, without the device id); false if unknown. */
	boolean command(String[] words, PrintStream console) throws IOException;

	/** Tells the device manager the device is unplugged, if a link is open. */
	void unplug() throws IOException;

	/** The commands it takes, one per line. */
	String help();
}
