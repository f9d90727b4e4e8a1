/*
 * Gives tests running servers. Each call to getNewDeviceManagerServer re-initializes the single
 * real server, which stops whatever server an earlier call returned and closes its clients. The
 * fake server runs on its own port, apart from the real one.
 */
package zalritia.dm;

import zalritia.dm.ui.InputDeviceListModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts device manager servers for the message tests.
 */
public class DeviceManagerServerTestFixture {

	public static DeviceManagerServer getNewDeviceManagerServer(InputDeviceListModel model) {
		DeviceManagerServer server = DeviceManagerServer.getInstance();
		server.init(new DeviceManagerServiceList(model));
		server.start();
		return server;
	}

	/** A server whose device list holds the given device. */
	public static DeviceManagerServer getNewDeviceManagerServerWithServiceAvailable(IDevice device) {
		List<IDevice> devices = new ArrayList<IDevice>();
		devices.add(device);
		return getNewDeviceManagerServer(new InputDeviceListModel(devices));
	}

	public static FakeDeviceManagerServer getFakeDeviceManagerServer() {
		try {
			return new FakeDeviceManagerServer();
		} catch (IOException e) {
			// The IOException from binding becomes unchecked, so tests need no throws clause.
			throw new IllegalStateException("Cannot start the fake server", e);
		}
	}
}
