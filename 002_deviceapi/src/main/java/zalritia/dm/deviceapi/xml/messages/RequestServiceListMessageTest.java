/*
 * Starts the DeviceManagerServer singleton with a service list built from one device, sends a
 * request-servicelist message from a fake client, and expects the reply to equal that list's own
 * XML.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.DeviceManagerServer;
import zalritia.dm.DeviceManagerServiceList;
import zalritia.dm.FakeClientApp;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.receivers.SrsDevice;
import zalritia.dm.ui.InputDeviceListModel;

import java.util.ArrayList;

import junit.framework.TestCase;

public class RequestServiceListMessageTest extends TestCase {

	public void testShouldRecieveServiceListFromServer() {
		InputDeviceListModel inputDeviceList = new InputDeviceListModel(
				new ArrayList<>());
		// The anonymous subclass overrides isConnected to return true, so no real receiver is
		// needed.
		inputDeviceList.addElement(new SrsDevice(1, "") {
			@Override
			public boolean isConnected() {
				return true;
			}
		});		
		DeviceManagerServiceList serviceManager = new DeviceManagerServiceList(inputDeviceList);
		DeviceManagerServer server = DeviceManagerServer.getInstance();
		server.init(serviceManager);
		server.start();
		int port = server.getServerPort();
				
		ReceiverServiceManager.getInstance().setInputDeviceListModel(inputDeviceList);
		FakeClientApp app = new FakeClientApp(port);
		app.sendMessageToServer(new RequestServiceListMessage().getBytes(),
				port);
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Surrounding whitespace on the received text is trimmed before comparing it with the
		// list's XML.
		assertEquals(serviceManager.getXML(),app.getReceivedMessage().trim());
		
		
		app.close();
	}
}
