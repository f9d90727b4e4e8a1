package zalritia.dm;

import zalritia.dm.connections.IDeviceConnection;
import zalritia.dm.connections.IDeviceIO;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.types.ConnectionType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Builds connected fake pointer devices and RF hubs for tests.
 */
public class InputDeviceFixture {

	public static FakeInputDevice getFakeInputDevice(DeviceType type) {
		// Firmware defaults to "1.0.0" when the test does not care about it.
		return getFakeInputDevice(type, "1.0.0");
	}

	public static FakeInputDevice getFakeInputDevice(DeviceType type, String firmware) {
		int id = DeviceIDGenerator.getNextId();
		return new FakeInputDevice(url(type, id), id, new FakePointerDeviceIO(type, firmware));
	}

	public static FakeMobiInputDevice getFakeMobiTeacherDevice() {
		return getFakeMobiTeacherDevice(DeviceIDGenerator.getNextId());
	}

	public static FakeMobiInputDevice getFakeMobiTeacherDevice(int id) {
		return new FakeMobiInputDevice(url(DeviceType.MOBI_TEACHER, id), id);
	}

	public static FakeMobiTouchDevice getFakeMobiTouchDevice() {
		return getFakeMobiTouchDevice(DeviceIDGenerator.getNextId());
	}

	public static FakeMobiTouchDevice getFakeMobiTouchDevice(int id) {
		return new FakeMobiTouchDevice(url(DeviceType.MOBI_TOUCH, id), id);
	}

	/**
	 * A hub (not polling) whose own device has the given type and firmware.
	 */
	public static RFCommHub getFakeRFCommHub(DeviceType type, String firmware) {
		// The hub's own device is built like any other fake device, so it takes the next generator
		// id.
		return new RFCommHub(getFakeInputDevice(type, firmware), null);
	}

	private static String url(DeviceType type, int id) {
		// The enum name is used, so the URL changes if a DeviceType constant is renamed.
		return "fake://" + type.name() + "/" + id;
	}

	/**
	 * A USB-like link that is up from the start and hands back its IO on connect.
	 */
	@Root
	public static class FakeConnection implements IDeviceConnection {

		/**
		 * The URL is optional in XML, so a connection read back without one still loads.
		 */
		@Element(required = false)
		private String url;
		/**
		 * The IO is not annotated, so it is not serialized, and a connection read from XML returns
		 * null from connect.
		 */
		private IDeviceIO io;
		/**
		 * Starting as true means the link, and the physical device, count as present before
		 * connect is ever called.
		 */
		private boolean connected = true;

		/**
		 * Simple XML needs this no-argument constructor to create instances when reading.
		 */
		@SuppressWarnings("unused")
		private FakeConnection() {
		}

		public FakeConnection(String url, IDeviceIO io) {
			this.url = url;
			this.io = io;
		}

		/**
		 * The device URL passed in is ignored, and every call returns the same IO object.
		 */
		public IDeviceIO connect(String deviceUrl) {
			connected = true;
			return io;
		}

		public void disconnect() {
			connected = false;
		}

		public ConnectionType getConnectionType() {
			return ConnectionType.USB;
		}

		public boolean isConnected() {
			return connected;
		}

		public String getDeviceUrl() {
			return url;
		}

		public int getInterfaceTypeID() {
			return InterfaceType.USB.getTypeID();
		}

		/**
		 * Presence follows the connected flag, so disconnect also makes the device look unplugged.
		 */
		public boolean isPhysicalDevicePresent() {
			return connected;
		}
	}
}
