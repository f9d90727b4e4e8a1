/*
 * Exercises BuildRosterMessage in two ways. One test serializes a higher-ed roster, starts the
 * DeviceManagerServer singleton with one emulated SRS device, and sends the bytes through
 * FakeClientApp; it passes if nothing throws. The other checks that a 400-student roster encodes
 * to fewer than 65536 bytes.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.DeviceManagerServer;
import zalritia.dm.DeviceManagerServiceList;
import zalritia.dm.FakeClientApp;
import zalritia.dm.connections.EmulatedDeviceConnection;
import zalritia.dm.deviceapi.xml.RosterType;
import zalritia.dm.receivers.Gen2RFSRSDeviceIOTest;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.receivers.SrsDevice;
import zalritia.dm.ui.InputDeviceListModel;

import java.util.ArrayList;

import junit.framework.TestCase;

public class BuildRosterMessageTest extends TestCase {

   /**
    * The encoded size in the size test must stay strictly below this value.
    */
   private final static int PACKET_MAX_SIZE = 65536;

   public void testBuildRosterMessage() {
      try {
         BuildRosterMessage msg = new BuildRosterMessage(
                 Gen2RFSRSDeviceIOTest.createStudentList(),
                 RosterType.HE, true);

         // The ID is set on the ReceiverServiceManager singleton first, so the message's serviceid
         // is taken from that same singleton before getBytes serializes it.
         ReceiverServiceManager.getInstance().setID(99);
         msg.setServiceID(ReceiverServiceManager.getInstance().getID());
         byte[] bytes = msg.getBytes();

         final SrsDevice gen2RFDevice = new SrsDevice(1, "COM2");

         gen2RFDevice.setDisplayName("gen2rf ");
         gen2RFDevice.setConnection(new EmulatedDeviceConnection());

         InputDeviceListModel devices = new InputDeviceListModel(new ArrayList());

         // Any failure while adding the device is swallowed, so the test goes on with whatever the
         // model holds.
         try {
            devices.addElement(gen2RFDevice);
         } catch (Exception fe) {
         }

         DeviceManagerServiceList serviceList = new DeviceManagerServiceList(devices);
         final DeviceManagerServer newDeviceManagerServer = DeviceManagerServer.getInstance();
         
         newDeviceManagerServer.init(serviceList);

         newDeviceManagerServer.start();
         int portNo = newDeviceManagerServer.getServerPort();

         ReceiverServiceManager.getInstance().setInputDeviceListModel(devices);
         FakeClientApp client = new FakeClientApp(portNo);

         // The short sleep lets the server act on the message before the client closes; no outcome
         // of that handling is asserted.
         client.sendMessageToServer(bytes, portNo);
         Thread.sleep(100);

         client.close();
      } catch (Exception ex) {
         fail("Exception thrown");
      }
   }

   public void testBuildRosterMessageMaxBytesToSendOverUDP() {

      boolean result = true;
      int maxNumberOfStudent = 400;
      BuildRosterMessage buildRosterMessage = new BuildRosterMessage(Gen2RFSRSDeviceIOTest.createStudentList(maxNumberOfStudent), RosterType.K12, true);
      byte[] data = buildRosterMessage.getBytes();
      result = (data.length < PACKET_MAX_SIZE);

      assertTrue("BuildRosterMessage byte size should be less than udp packet max size that can be send over the socket", result);

   }
}
