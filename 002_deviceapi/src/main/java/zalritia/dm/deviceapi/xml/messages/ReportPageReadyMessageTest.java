/*
 * Checks which ReportPageReadyMessage a subscribed client receives after a fake device changes
 * page. A move to page 10 gives reportPageReady true, a move to page 20 gives false, and both
 * cases expect fireReset true. The device is added to a list registered with
 * MobiKwikServiceManager, a client subscribes to a fake server, and page events are fired with
 * one-second sleeps between them. The client's received message is then deserialised as a
 * ClientMessage and cast. Each test stops the device thread, the server and the client, then
 * resets the singleton so the next test starts clean.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.DeviceManagerServerTestFixture;
import zalritia.dm.FakeClientApp;
import zalritia.dm.FakeDeviceManagerServer;
import zalritia.dm.FakeMobiTouchDevice;
import zalritia.dm.InputDeviceFixture;
import zalritia.dm.deviceapi.xml.DMSerializer;
import zalritia.dm.devices.MobiKwikServiceManager;
import zalritia.dm.ui.InputDeviceListModel;

import java.util.ArrayList;

import junit.framework.TestCase;

public class ReportPageReadyMessageTest extends TestCase {

	public void testReportPageReadyMessageWhenActivePageIsReportPage() {

		FakeMobiTouchDevice inputDevice = InputDeviceFixture
				.getFakeMobiTouchDevice(1);
		InputDeviceListModel inputDeviceList = new InputDeviceListModel(
				new ArrayList<>());
		MobiKwikServiceManager.getInstance().setInputDeviceListModel(
				inputDeviceList);
		inputDeviceList.addElement(inputDevice);

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Fired before the client subscribes; the assertions read the client's message only after
		// the later page-10 event.
		inputDevice.fireGotoPageEventEvent(1);

		FakeDeviceManagerServer server = DeviceManagerServerTestFixture
				.getFakeDeviceManagerServer();

		FakeClientApp app = new FakeClientApp(server.getServerPort());
		app.sendMessageToServer(new SubscribeMessage().getBytes(), server
				.getServerPort());

		try {
			Thread.sleep(1000);
		} catch (Exception e) {
			// do nothing
		}

		inputDevice.fireGotoPageEventEvent(10);

		try {
			Thread.sleep(1000);
		} catch (Exception e) {
			// do nothing
		}

		try {
			// A parse error, or a received message of another type that makes the cast fail, lands
			// in the catch and becomes a test failure.
			ReportPageReadyMessage message = (ReportPageReadyMessage) new DMSerializer()
					.deserialize(app.getReceivedMessage(),
							ClientMessage.class);
			assertEquals(true, message.isFireReset());
			assertEquals(true, message.isReportPageReady());

		} catch (Exception e) {
			fail("Failed to deserialize message");
		}
		inputDevice.stopProcessInputThread();
		server.stop();
		app.close();
		// Resets the shared singleton so the list model set here does not leak into later tests.
		MobiKwikServiceManager.getInstance().reset();
	}

	public void testReportPageReadyMessageWhenActivePageIsNotReportPage() {
		FakeMobiTouchDevice inputDevice = InputDeviceFixture
				.getFakeMobiTouchDevice(1);
		InputDeviceListModel inputDeviceList = new InputDeviceListModel(
				new ArrayList<>());
		MobiKwikServiceManager.getInstance().setInputDeviceListModel(
				inputDeviceList);
		inputDeviceList.addElement(inputDevice);
		FakeDeviceManagerServer server = DeviceManagerServerTestFixture
				.getFakeDeviceManagerServer();

		
		FakeClientApp app = new FakeClientApp(server.getServerPort());
		app.sendMessageToServer(new SubscribeMessage().getBytes(), server
				.getServerPort());
		
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
			// do nothing
		}
		
		inputDevice.fireGotoPageEventEvent(1);

		
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
			// do nothing
		}
		
		inputDevice.fireGotoPageEventEvent(20);

		try {
			Thread.sleep(1000);
		} catch (Exception e) {
			// do nothing
		}

		try {
			ReportPageReadyMessage message = (ReportPageReadyMessage) new DMSerializer()
					.deserialize(app.getReceivedMessage(),
							ClientMessage.class);
			assertEquals(true, message.isFireReset());
			assertEquals(false, message.isReportPageReady());
		} catch (Exception e) {
			fail("Failed to deserialize message");
		}
		inputDevice.stopProcessInputThread();
		server.stop();
		app.close();
		MobiKwikServiceManager.getInstance().reset();
	}
}
