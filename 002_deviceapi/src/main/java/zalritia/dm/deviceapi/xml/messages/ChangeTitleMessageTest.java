/*
 * Tests ChangeTitleMessage along three paths. The first delivers it through a real
 * DeviceManagerServer to a mocked IMobiTouchService. The second makes a round trip through
 * FakeDeviceManagerServer, comparing the received message's XML, page and title with the sent one.
 * The third checks the raw byte messages a fake MobiTouch device records. Each test waits with a
 * fixed sleep for the server to handle the message, then stops the server and closes the client.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.DeviceManagerServer;
import zalritia.dm.DeviceManagerServerTestFixture;
import zalritia.dm.FakeClientApp;
import zalritia.dm.FakeDeviceManagerServer;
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

public class ChangeTitleMessageTest extends TestCase {

 public ChangeTitleMessageTest() {
    super();
 }

 public void testChangeTitleMessage() {
    final InputDeviceListModel model = new InputDeviceListModel(new ArrayList());
    DeviceManagerServer server = DeviceManagerServerTestFixture.getNewDeviceManagerServer(model);
    FakeClientApp client = new FakeClientApp(server.getServerPort());
    Mockery mc = new Mockery();
    final IMobiTouchService mobiTouchService =
            (IMobiTouchService) mc.mock(IMobiTouchService.class);
    // jMock expects exactly one changeTitle(10, "Response Grid") call; assertIsSatisfied fails if
    // that call did not happen within the sleep.
    mc.checking(new Expectations() {
       {
          oneOf(mobiTouchService).changeTitle(10, "Response Grid");
       }
    });
    // The mock must be installed in the SrsServiceManager singleton before the message is sent, or
    // the server would call the usual service instead.
    SrsServiceManager.getInstance().setMobiTouchService(mobiTouchService);
    ChangeTitleMessage cmsg = new ChangeTitleMessage(10, "Response Grid");
    client.sendMessageToServer(cmsg.getBytes(), server.getServerPort());
    try {
       Thread.sleep(1500);
    } catch (Exception e) {
    }

    mc.assertIsSatisfied();
    // Puts the MobiKwikServiceManager instance back so the mock does not stay in the singleton for
    // later tests; this step is skipped if the assertion above fails.
    SrsServiceManager.getInstance().setMobiTouchService(MobiKwikServiceManager.getInstance());
    server.stop();
    client.close();
 }

 public void testChangeTitleMessageOverTCPSocket() {
    ChangeTitleMessage cmsg = new ChangeTitleMessage(10, "Response Grid");
    // The expected XML is captured before sending, so the comparison is against exactly what was
    // serialized.
    String expectedResult = cmsg.getXML();
    FakeDeviceManagerServer fakeServer =
            DeviceManagerServerTestFixture.getFakeDeviceManagerServer();
    FakeClientApp client = new FakeClientApp(fakeServer.getServerPort());
    client.sendMessageToServer(cmsg.getBytes(), fakeServer.getServerPort());
    try {
       Thread.sleep(1000);
    } catch (Exception e) {
    }
    // After the sleep, the XML, page and title of the message held by the fake server's current
    // handler must all match the sent message.
    assertEquals(expectedResult, fakeServer.getCurrentHandler().getCurrentMessage().getXML());
    ChangeTitleMessage receivedCMessage = (ChangeTitleMessage) fakeServer.getCurrentHandler().getCurrentMessage();
    assertEquals(cmsg.getPage(), receivedCMessage.getPage());
    assertEquals(cmsg.getTitle(), receivedCMessage.getTitle());

    //Same message with different value
    cmsg.setPage(1);
    cmsg.setTitle("Cumulative Score");
    expectedResult = cmsg.getXML();
    client.sendMessageToServer(cmsg.getBytes(), fakeServer.getServerPort());
    try {
       Thread.sleep(1000);
    } catch (Exception e) {
    }

    assertEquals(expectedResult, fakeServer.getCurrentHandler().getCurrentMessage().getXML());
    receivedCMessage = (ChangeTitleMessage) fakeServer.getCurrentHandler().getCurrentMessage();
    assertEquals(cmsg.getPage(), receivedCMessage.getPage());
    assertEquals(cmsg.getTitle(), receivedCMessage.getTitle());

    //Another title with a two digit page
    cmsg.setPage(10);
    cmsg.setTitle("Responses Grid");
    expectedResult = cmsg.getXML();
    System.out.println("" + expectedResult);
    client.sendMessageToServer(cmsg.getBytes(), fakeServer.getServerPort());
    try {
       Thread.sleep(1000);
    } catch (Exception e) {
    }

    client.close();
    fakeServer.stop();
 }
 
 public void testChangeTitleBytesSentToDevice() {

    DeviceManagerServer server;
    FakeClientApp client;
    FakeMobiTouchDevice device = InputDeviceFixture.getFakeMobiTouchDevice(1);
    final InputDeviceListModel model = new InputDeviceListModel(new ArrayList());

    // Resets the MobiKwikServiceManager singleton and makes the fake device current before the
    // server starts; the test then reads what that device's fake IO recorded.
    MobiKwikServiceManager.getInstance().reset();
    MobiKwikServiceManager.getInstance().setCurrentMobiDevice(device);
    server = DeviceManagerServerTestFixture.getNewDeviceManagerServer(model);
    client = new FakeClientApp(server.getServerPort());
    client.sendMessageToServer(new ChangeTitleMessage(10, "Response Grid").getBytes(), server.getServerPort());


    try {
       Thread.sleep(1000);
    } catch (Exception e) {
    }

    // If the fake IO recorded nothing, the byte checks are skipped and the test passes.
    List out = ((FakeMobiTouchIO) device.getDeviceIO()).getOutMessages();

    // Once any output exists, both the first and second entries are read; a list with only one
    // entry makes get(1) throw IndexOutOfBoundsException.
    if (out.size() > 0) {
       byte[] res1 = (byte[]) out.get(0);
       byte[] res2 = (byte[]) out.get(1);
       // The expected bytes split "Response Grid" into two messages, both built with 10 and 10002.
       // The first is a change-string message with the first twelve characters, "Response Gri";
       // the second is an append-string message with the remaining "d".
       byte[] mes1 =
               RFCommHIDMessageFactory.buildModifyGraphicsChangeStringMessage(10, 10002, "Response Gri");
       byte[] mes2 =
               RFCommHIDMessageFactory.buildModifyGraphicsAppendStringMessage(10, 10002, "d");

       assertArrayByte(mes1, res1);
       assertArrayByte(mes2, res2);
    }
    server.stop();
    client.close();

 }

 /**
  * Compares only the first expected.length bytes. Extra bytes in result are ignored, and a shorter
  * result throws ArrayIndexOutOfBoundsException.
  */
 private void assertArrayByte(byte[] expected, byte[] result) {
    for (int i = 0; i < expected.length; i++) {
       assertEquals(expected[i], result[i]);
    }
 }
}
