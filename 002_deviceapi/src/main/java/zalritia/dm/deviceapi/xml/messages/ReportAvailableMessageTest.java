/*
 * Checks that a report-available request sent by a client over the server port reaches a fake
 * device as RFComm HID bytes. It also checks that a later page change and incoming device data
 * produce a cancel and further display messages in a fixed order, and that the server hands the
 * request to the service registered with SrsServiceManager. Each test builds an input device list,
 * a server from the fixture and a FakeClientApp on the server port, sends message bytes, and
 * sleeps so the server threads can work. It then inspects the out messages recorded by
 * FakeMobiTouchIO, or a jMock mock. The shared singletons MobiKwikServiceManager and
 * SrsServiceManager carry state between tests, so the tests reset or restore them.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.DeviceManagerServer;
import zalritia.dm.DeviceManagerServerTestFixture;
import zalritia.dm.FakeClientApp;
import zalritia.dm.FakeMobiTouchDevice;
import zalritia.dm.FakeMobiTouchIO;
import zalritia.dm.InputDeviceFixture;
import zalritia.dm.SrsServiceManager;
import zalritia.dm.connections.RFCommHIDMessageFactory;
import zalritia.dm.devices.IMobiTouchService;
import zalritia.dm.devices.MobiKwikServiceManager;
import zalritia.dm.ui.InputDeviceListModel;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.jmock.Expectations;
import org.jmock.Mockery;

/**
 * A MobiTouch device begins uploading data to the device manager
 * after receiving a ReportAvailable message
 */
public class ReportAvailableMessageTest extends TestCase {

	public void testReportAvailableBytesSentToDevice() {
		FakeMobiTouchDevice inputDevice = InputDeviceFixture
				.getFakeMobiTouchDevice(1);
		InputDeviceListModel inputDeviceList = new InputDeviceListModel(
				new ArrayList<>());
		// The device is registered on the shared singleton before the server is built, and the
		// bytes checked below are read back from this device's IO.
		MobiKwikServiceManager.getInstance().setCurrentMobiDevice(inputDevice);
		DeviceManagerServer server = DeviceManagerServerTestFixture
				.getNewDeviceManagerServer(inputDeviceList);
		FakeClientApp app = new FakeClientApp(server.getServerPort());

		app.sendMessageToServer(new ReportAvailableMessage().getBytes(), server
				.getServerPort());
		try {
			// The fixed sleep gives the server threads time to handle the message; if nothing has
			// been written by then, get(0) throws IndexOutOfBoundsException and the test errors.
			Thread.sleep(750);
		} catch (Exception e) {
			// do nothing
		}
		byte[] sentBytes = (byte[]) ((FakeMobiTouchIO) inputDevice.getDeviceIO())
				.getOutMessages().get(0);

		// The expected bytes come from the same factory with a fresh four-byte header, so the test
		// compares against whatever the factory produces rather than a literal array.
		byte[] dataHeader = new byte[4];
		assertArrayByte(RFCommHIDMessageFactory
				.buildReportAvailableMessage(dataHeader), sentBytes);

		server.stop();
		app.close();
	}

	//once a message has been received we should stop receiving
	public void testCancelReportAvailableBytesSentToDevice() {
		FakeMobiTouchDevice inputDevice = InputDeviceFixture
				.getFakeMobiTouchDevice(1);
		InputDeviceListModel inputDeviceList = new InputDeviceListModel(
				new ArrayList<>());
		// Clears state left on the singleton by an earlier test before the current device is set.
		MobiKwikServiceManager.getInstance().reset();
		MobiKwikServiceManager.getInstance().setCurrentMobiDevice(inputDevice);
		// Starts the device's input thread, which is stopped again in the clean-up at the end.
		inputDevice.startProcessInputThread();
		DeviceManagerServer server = DeviceManagerServerTestFixture
				.getNewDeviceManagerServer(inputDeviceList);
		FakeClientApp app = new FakeClientApp(server.getServerPort());

		app.sendMessageToServer(new ReportAvailableMessage().getBytes(), server
				.getServerPort());
		try {
			Thread.sleep(200);
		} catch (Exception e) {
			// do nothing
		}
		// The expected messages below show that this page-10 event yields a modify-graphics
		// message built with (10, 1) and a display command, both sent after the report-available
		// bytes.
		inputDevice.fireGotoPageEventEvent(10);
		
		try {
			Thread.sleep(3000);
		} catch (Exception e) {
			// do nothing
		}
		// These seven bytes are wrapped in a DeviceDataMessage, and the last expected message is a
		// display command built from these same bytes.
		byte[] incomingMessage = new byte[7];
		incomingMessage[0] = (byte) 0x81;
		incomingMessage[1] = (byte) 0xFF;
		incomingMessage[2] = (byte) 0x00;
		incomingMessage[3] = (byte) 0x0C;
		incomingMessage[4] = (byte) 0x80;
		incomingMessage[5] = (byte) 0x1A;
		incomingMessage[6] = (byte) 0x0C;
		app.sendMessageToServer(new DeviceDataMessage(incomingMessage)
				.getBytes(), server.getServerPort());
		
		try {
			Thread.sleep(100);
		} catch (Exception e) {
			// do nothing
		}
		
		
		
		// The indexes assume the send order: report available, modify graphics, display command,
		// cancel report available, then display data.
		List<byte[]> sentBytes = ((FakeMobiTouchIO) inputDevice.getDeviceIO())
				.getOutMessages();
		
		byte[] sentReportAvailable = sentBytes.get(0);
		byte[] sentModifyGraphics = sentBytes.get(1);
		byte[] sentDisplayCommand = sentBytes.get(2);
		byte[] sentCancelReportAvaliable = sentBytes.get(3);
		byte[] sentDisplayData = sentBytes.get(4);

		
		byte[] dataHeader = new byte[4];

		byte[] expectedReportAvailable = RFCommHIDMessageFactory
				.buildReportAvailableMessage(dataHeader);
		byte[] expectedModifyGraphics = RFCommHIDMessageFactory
				.buildModifyGraphicsStateEnabledMessage(10, 1);
		byte[] expectedDisplayCommand = RFCommHIDMessageFactory
				.buildDisplayCommandMessage(new byte[] { (byte) 0x81,
						(byte) 0x00, (byte) 0xFF, (byte) 0x0D, (byte) 0x0C });
		byte[] expectedCancelReportAvailable = RFCommHIDMessageFactory
				.buildCancelReportAvailableMessage(dataHeader);
		byte[] expectedDisplayData = RFCommHIDMessageFactory
				.buildDisplayCommandMessage(incomingMessage);

		assertArrayByte(expectedReportAvailable, sentReportAvailable);
		assertArrayByte(expectedModifyGraphics, sentModifyGraphics);
		assertArrayByte(expectedDisplayCommand, sentDisplayCommand);
		assertArrayByte(expectedCancelReportAvailable, sentCancelReportAvaliable);
		assertArrayByte(expectedDisplayData, sentDisplayData);
		
		// clean up
		inputDevice.stopProcessInputThread();
		server.stop();
		app.close();
	}

	public void testReportAvailableMessage() {
		InputDeviceListModel inputDeviceList = new InputDeviceListModel(
				new ArrayList<>());
		DeviceManagerServer server = DeviceManagerServerTestFixture
				.getNewDeviceManagerServer(inputDeviceList);
		FakeClientApp app = new FakeClientApp(server.getServerPort());

		// oneOf makes the mock expect exactly one sendReportAvailable call, with no others allowed
		// on it.
		Mockery context = new Mockery();
		final IMobiTouchService mobiTouchService = context
				.mock(IMobiTouchService.class);
		context.checking(new Expectations() {
			{
				oneOf(mobiTouchService).sendReportAvailable();

			}
		});
		SrsServiceManager.getInstance().setMobiTouchService(mobiTouchService);

		app.sendMessageToServer(new ReportAvailableMessage().getBytes(), server
				.getServerPort());
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Fails if the call did not arrive within the 2000 ms sleep, or if it arrived more than
		// once.
		context.assertIsSatisfied();
		
		// Puts the singleton back to MobiKwikServiceManager so later tests do not keep talking to
		// the mock.
		SrsServiceManager.getInstance().setMobiTouchService(
				MobiKwikServiceManager.getInstance());		
		server.stop();
		app.close();
	}

	/**
	 * Compares only the first expected.length bytes, so extra trailing bytes in actual pass, while
	 * a shorter actual throws ArrayIndexOutOfBoundsException.
	 */
	private void assertArrayByte(byte[] expected, byte[] actual) {
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], actual[i]);
		}
	}
}
