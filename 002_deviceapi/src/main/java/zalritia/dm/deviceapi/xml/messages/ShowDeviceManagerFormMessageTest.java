/*
 * Checks that a show-device-manager message can be serialized and sent to a running server without
 * an exception. It starts the singleton server on an empty device list, sends the bytes from a
 * fake client, waits, and then stops the server and closes the client.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.DeviceManagerServer;
import zalritia.dm.DeviceManagerServiceList;
import zalritia.dm.FakeClientApp;
import zalritia.dm.ui.InputDeviceListModel;

import java.util.ArrayList;

import junit.framework.TestCase;

public class ShowDeviceManagerFormMessageTest extends TestCase {

	public void testShowDeviceManagerForm() {
		ClientMessage showMessage = new ShowDeviceManagerFormMessage();
		byte[] message = showMessage.getBytes();
		
		InputDeviceListModel model = new InputDeviceListModel(new ArrayList<>());
		DeviceManagerServiceList list = new DeviceManagerServiceList(model);
		
		DeviceManagerServer server = DeviceManagerServer.getInstance();
		server.init(list);
		server.start();
		int port = server.getServerPort();

		try {
			FakeClientApp client = new FakeClientApp(port);
			client.sendMessageToServer(message, port);
			// Gives the server half a second to read the message before it is stopped; the test
			// passes as long as nothing throws.
			Thread.sleep(500);
			server.stop();
			client.close();
		} catch (Exception e) {
			fail("Exception thrown");
		}
	}

}
