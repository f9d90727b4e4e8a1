package zalritia.dm;

import zalritia.dm.deviceapi.xml.DeviceType;

/** Makes the fake receivers tests put in a device list. */
public class SrsDeviceFixture {

	public static FakeSrsDevice getFakeSrsDevice(DeviceType type) {
		// Tests that do not care about firmware get version 1.0.
		return getFakeSrsDevice(type, "1.0");
	}

	public static FakeSrsDevice getFakeSrsDevice(DeviceType type, String firmware) {
		return new FakeSrsDevice(type, firmware);
	}
}
