/*
 * Runs a DeviceSimulator in-process on a free loopback port with one simulated hub device and
 * points discovery at it through the zalritia.dm.simulator.port property. The tests cover
 * discovery, connecting and reading a pen event, saving and restoring the device list with a
 * rename and tool keys, and refusal after an unplug. A static block moves user.home to a temporary
 * folder before DeviceManager reads it. setUp and tearDown start and stop a fresh simulator for
 * each test. Effects on other threads are polled with within for up to 3 s.
 */
package zalritia.dm.connections.simulator;

import zalritia.dm.DeviceBuilder;
import zalritia.dm.DeviceDiscoveryService;
import zalritia.dm.DeviceManager;
import zalritia.dm.IDevice;
import zalritia.dm.IDeviceListener;
import zalritia.dm.IPointerDevice;
import zalritia.dm.connections.DeviceMessage;
import zalritia.dm.connections.RFCommHIDMessageFactory;
import zalritia.dm.connections.IDeviceIO;
import zalritia.dm.connections.IPointerDeviceIO;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.devices.ICommandMap;
import zalritia.dm.devices.WorkspaceCommand;
import zalritia.dm.serialization.BaseProperties;
import zalritia.dm.serialization.DMProperties;
import zalritia.dm.serialization.DeviceDMSerializer;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.types.DeviceStateChange;
import zalritia.dm.types.TabletTransducer;
import zalritia.dm.ui.InputDeviceListModel;
import zalritia.dm.ui.properties.SoftKeysPanelMobiTouch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import junit.framework.TestCase;
import simulator.DeviceSimulator;
import simulator.MobiHubDevice;

/**
 * Discovers the simulated RF hub with its Mobi on loopback and connects to it.
 */
public class SimulatorDeviceDiscoveryTest extends TestCase {
	private DeviceSimulator simulator;
	/**
	 * Collects the simulated device's own log, so tests can check what reached it, such as "name
	 * set to Desk1".
	 */
	private final ByteArrayOutputStream mobiLog = new ByteArrayOutputStream();

	static {
		// the device list goes to the user folder: one of its own, set before DeviceManager reads it
		try {
			// Runs once when the class loads, before any test touches DeviceManager, so the saved
			// device list lands in a fresh folder.
			System.setProperty("user.home", Files.createTempDirectory("dm-home").toString());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void setUp() throws Exception {
		// Port 0 lets the simulator take a free port, read back through getPort after start.
		simulator = new DeviceSimulator(0, System.out);
		// The first argument reappears in the serial number asserted later, as "USB" followed by
		// its decimal value.
		simulator.add(new MobiHubDevice(0x00C0FFEE, 4, new PrintStream(mobiLog, true)));
		simulator.start();
		// Set after start, so the property holds the port actually bound.
		System.setProperty("zalritia.dm.simulator.port", String.valueOf(simulator.getPort()));
	}

	@Override
	protected void tearDown() throws Exception {
		simulator.stop();
		// Cleared so later code falls back to DEFAULT_PORT.
		System.clearProperty("zalritia.dm.simulator.port");
	}

	public void testDiscoverConnectAndReadPen() throws Exception {
		List<DiscoveredSimulatorDevice> found = new SimulatorDeviceDiscovery().discoverDevices();
		assertEquals(1, found.size());
		assertEquals(DeviceType.MOBI_TOUCH, found.get(0).getDeviceType());
		assertEquals(ConnectionType.SIMULATED, found.get(0).getConnType());

		VirtualConnection connection = new VirtualConnection(DeviceType.MOBI_TOUCH);
		// The port field from LIST serves directly as the connection URL.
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
		// A pen-down is expected to carry button 1 and proximity true along with its coordinates.
		assertEquals(1, message.getButtons());
		assertTrue(message.getProximity());
		connection.disconnect();
	}

	/**
	 * As Main: discovery fills the list model, which saves it; a rename and the tool keys saved in
	 * Properties reach the device; the saved list restores, and the Mobi reports the chosen tools.
	 */
	public void testDiscoverSaveAndRestoreDevices() throws Exception {
		// The previous scan setting is saved here and put back in finally, so other tests keep it.
		boolean scan = DMProperties.getInstance().isPropertyEnabled(BaseProperties.PropertiesEnum.SIMULATOR_SCAN);
		DMProperties.getInstance().setProperty(BaseProperties.PropertiesEnum.SIMULATOR_SCAN, true);
		final List<DeviceStateChange> changes = new ArrayList<DeviceStateChange>();
		// Records every state change reported for any device, so the test can wait for
		// CONNECT_SUCCEEDED.
		InputDeviceListModel.addDeviceListener(new IDeviceListener() {
			public void handleDeviceStateChanged(IDevice device, DeviceStateChange change) {
				changes.add(change);
			}

			public void activeDevice(IDevice device, TabletTransducer transducer) {
			}
		});
		try {
			// The user folder must exist before saveDevices writes the list into it.
			DeviceManager.createFolder("dm.user");
			List<IDevice> devices = new ArrayList<IDevice>();
			InputDeviceListModel model = new InputDeviceListModel(devices);
			DeviceDiscoveryService service = new DeviceDiscoveryService(model);
			// Set as the shared instance, so the discovery paths that consult
			// DeviceDiscoveryService.getInstance() add through this service.
			DeviceDiscoveryService.setInstance(service);
			service.discoverAndConnectAllDevices();
			// added on the event thread
			assertTrue(within(() -> model.getSize() == 1));
			IDevice mobi = devices.get(0);
			assertTrue(mobi.isConnected());
			// the Mobi reports its configuration on its input thread
			assertTrue(changes.toString(), within(() -> changes.contains(DeviceStateChange.CONNECT_SUCCEEDED)));

			mobi.setDisplayName("Desk1");
			assertTrue(mobiLog.toString(), within(() -> mobiLog.toString().contains("name set to Desk1")));
			ICommandMap tools = ((IPointerDevice) mobi).getCommandMap();
			tools.getCommandMap().put(11, WorkspaceCommand.lineCommand);
			// saveProperties is what sends the changed keys; the device log then has to confirm
			// them.
			new SoftKeysPanelMobiTouch(tools, (IPointerDevice) mobi).saveProperties();
			assertTrue(mobiLog.toString(), within(() -> mobiLog.toString().contains("soft key tools set to 13")));
			model.saveDevices();
			// The device is shut down first, so the restored copy has to reconnect to the
			// simulator on its own.
			service.shutDownAllDevices();
			assertFalse(mobi.isConnected());

			File file = DeviceDMSerializer.getDefaultFile();
			assertTrue(file.exists());
			List<IDevice> restored = new DeviceDMSerializer().deserialize(file);
			// restoreDevices reconnects the deserialized devices, which isConnected checks below.
			new DeviceBuilder().restoreDevices(restored);
			assertEquals(1, restored.size());
			assertEquals(mobi.getDeviceUrl(), restored.get(0).getDeviceUrl());
			assertEquals("Desk1", restored.get(0).getDisplayName());
			assertTrue(restored.get(0).isConnected());
			// the saved list holds Line too, so only the Mobi's report sets key 11 back to Line
			final IPointerDevice restoredMobi = (IPointerDevice) restored.get(0);
			// Key 11 is reset locally to mouse mode, so the wait below passes only when the
			// device's own softkey reply puts Line back.
			restoredMobi.getCommandMap().getCommandMap().put(11, WorkspaceCommand.mouseModeCommand);
			restoredMobi.sendMessageToDevice(RFCommHIDMessageFactory.buildWorkspaceSoftkeyRequestMessage());
			assertTrue(within(() -> restoredMobi.getCommandMap().getCommandMap().get(11) == WorkspaceCommand.lineCommand));
			restored.get(0).disconnect();
		} finally {
			DMProperties.getInstance().setProperty(BaseProperties.PropertiesEnum.SIMULATOR_SCAN, scan);
		}
	}

	private static boolean within(BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms until the condition holds or 3 s pass, then evaluates once more, so a
		// condition that turns true at the deadline still passes.
		for (long end = System.currentTimeMillis() + 3000; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		return condition.getAsBoolean();
	}

	public void testUnpluggedDeviceIsRefused() throws Exception {
		// After "unplug", connecting to "1" must give null and leave the connection not connected.
		simulator.execute("unplug");
		VirtualConnection connection = new VirtualConnection(DeviceType.MOBI_TOUCH);
		assertNull(connection.connect("1"));
		assertFalse(connection.isConnected());
	}
}
