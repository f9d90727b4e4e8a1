package zalritia.dm.connections.simulator;

import zalritia.dm.connections.DeviceMessage;
import zalritia.dm.connections.IDeviceIO;
import zalritia.dm.connections.IPointerDeviceIO;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.types.ConnectionType;

import java.util.List;

import junit.framework.TestCase;
import simulator.DeviceSimulator;
import simulator.MobiHubDevice;

/**
 * Discovers the simulated RF hub with its Mobi on loopback and connects to it.
 */
public class SimulatorDeviceDiscoveryTest extends TestCase {
	private DeviceSimulator simulator;

	@Override
	protected void setUp() throws Exception {
		simulator = new DeviceSimulator(0, System.out);
		simulator.add(new MobiHubDevice());
		simulator.start();
		System.setProperty("zalritia.dm.simulator.port", String.valueOf(simulator.getPort()));
	}

	@Override
	protected void tearDown() throws Exception {
		simulator.stop();
		System.clearProperty("zalritia.dm.simulator.port");
	}

	public void testDiscoverConnectAndReadPen() throws Exception {
		List<DiscoveredSimulatorDevice> found = new SimulatorDeviceDiscovery().discoverDevices();
		assertEquals(1, found.size());
		assertEquals(DeviceType.MOBI_TOUCH, found.get(0).getDeviceType());
		assertEquals(ConnectionType.SIMULATED, found.get(0).getConnType());

		VirtualConnection connection = new VirtualConnection(DeviceType.MOBI_TOUCH);
		IDeviceIO io = connection.connect(found.get(0).getConnPort());
		assertNotNull("the simulated Mobi configures", io);
		assertTrue(connection.isConnected());
		assertEquals("USB" + 0x00C0FFEE, io.getSerialNumber());

		simulator.execute("down 100 200");
		DeviceMessage message = null;
		long end = System.currentTimeMillis() + 3000;
		// the status and softkey replies read during initialization come first
		while ((message == null || message.getMessageType() != 8) && System.currentTimeMillis() < end) {
			message = ((IPointerDeviceIO) io).getMessage();
			Thread.sleep(5);
		}
		assertNotNull(message);
		assertEquals(100, message.getX());
		assertEquals(200, message.getY());
		assertEquals(1, message.getButtons());
		assertTrue(message.getProximity());
		connection.disconnect();
	}

	public void testUnpluggedDeviceIsRefused() throws Exception {
		simulator.execute("unplug");
		VirtualConnection connection = new VirtualConnection(DeviceType.MOBI_TOUCH);
		assertNull(connection.connect("1"));
		assertFalse(connection.isConnected());
	}
}
