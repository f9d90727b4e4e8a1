/*
 * A polled RFCommHub reads from a stub hub IO whose message queue the test fills. The test waits
 * for the hub thread to add and connect a Mobi touch device to the list model. It then checks
 * lookup by address and by device, and that a power-down message disconnects the device.
 */
package zalritia.dm;

import zalritia.dm.connections.DeviceMessage;
import zalritia.dm.connections.RFRFCommDeviceIO;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.ui.InputDeviceListModel;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import junit.framework.TestCase;

/**
 * A Mobi reporting through a polled hub is added, connected and found by address and by device;
 * its power down disconnects it.
 */
public class RFCommHubTest extends TestCase {
	/**
	 * This is the only address the stub maps to a device type; every other address yields null.
	 */
	private static final int ADDRESS = 0x4000;
	/**
	 * The test thread adds to this queue and the hub thread polls it, so it is a concurrent queue;
	 * poll returns null when it is empty.
	 */
	private final Queue<DeviceMessage> hubMessages = new ConcurrentLinkedQueue<DeviceMessage>();

	private class StubHubIO extends RFRFCommDeviceIO {
		StubHubIO() {
			super(0);
			setDeviceType(DeviceType.MOBI_RF);
		}

		public DeviceMessage getMessage() {
			return hubMessages.poll();
		}

		public DeviceType getDeviceTypeForRFDevice(int address) {
			return address == ADDRESS ? DeviceType.MOBI_TOUCH : null;
		}
	}

	/**
	 * The first message announces the device and the second, with powerDown set, switches it off;
	 * all other fields are identical.
	 */
	private DeviceMessage message(boolean powerDown) {
		DeviceMessage m = new DeviceMessage();
		m.setDeviceAddress(ADDRESS);
		m.setMaxX(1000);
		m.setMaxY(800);
		m.setDeviceType(DeviceType.MOBI_TOUCH);
		m.setPowerDown(powerDown);
		return m;
	}

	public void testDeviceOnHub() throws Exception {
		InputDeviceListModel model = new InputDeviceListModel(new ArrayList<IDevice>());
		// The hub's own device is a fake with id 900, built around the stub IO.
		RFCommHub hub = new RFCommHub(new FakeInputDevice("hub", 900, new StubHubIO()), model);
		hub.startPolling();
		try {
			hubMessages.add(message(false));
			// The test waits at most 100 × 20 ms, which is 2 seconds, and stops early once the
			// device is listed and connected.
			for (int i = 0; i < 100 && (model.getPointerDeviceList().isEmpty() || !model.getPointerDeviceList().get(0).isConnected()); i++) {
				Thread.sleep(20);
			}
			IPointerDevice device = model.getPointerDeviceList().get(0);
			assertTrue(device.isConnected());
			assertTrue(hub.isDeviceConnectedToHub(ADDRESS));
			// ADDRESS + 1 never appears in a message, so the hub must not report it.
			assertFalse(hub.isDeviceConnectedToHub(ADDRESS + 1));
			assertTrue(hub.isDeviceConnectedToHub(device));
			// A fixture device that does not report through this hub must be rejected.
			assertFalse(hub.isDeviceConnectedToHub(InputDeviceFixture.getFakeInputDevice(DeviceType.PAD_SP400)));

			hubMessages.add(message(true));
			// The test again waits up to 2 seconds, this time for the power-down to take effect.
			for (int i = 0; i < 100 && device.isConnected(); i++) {
				Thread.sleep(20);
			}
			assertFalse(device.isConnected());
		} finally {
			// Stopping in finally keeps the hub thread from outliving the test when an assertion
			// fails.
			hub.stopPolling();
		}
	}
}
