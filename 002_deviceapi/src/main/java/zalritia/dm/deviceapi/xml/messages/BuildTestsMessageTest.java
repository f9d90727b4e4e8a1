/*
 * Checks BuildTestsMessage in two ways. One test serializes a question set and starts the
 * DeviceManagerServer singleton with one emulated SRS device. It then sends the bytes as a single
 * UDP datagram from a plain DatagramSocket to localhost on the server's port, passing if nothing
 * throws. The other test checks that 40 questions encode to fewer than 65536 bytes.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.DeviceManagerServer;
import zalritia.dm.DeviceManagerServiceList;
import zalritia.dm.connections.EmulatedDeviceConnection;
import zalritia.dm.receivers.Gen2RFSRSDeviceIOTest;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.receivers.SrsDevice;
import zalritia.dm.ui.InputDeviceListModel;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

import junit.framework.TestCase;

public class BuildTestsMessageTest extends TestCase {

    private static final int UDP_PACKET_MAX_SIZE = 65536;

    public BuildTestsMessageTest() {

    }

    public void testBuildTestsMessage() {
        try {

            BuildTestsMessage msg =
                    new BuildTestsMessage(0, Gen2RFSRSDeviceIOTest.createQuestions(), true);

            // Service ID 0 is set on the singleton and copied into the message before serializing,
            // since getBytes reads serviceid at the moment it is called.
            ReceiverServiceManager.getInstance().setID(0);

            msg.setServiceID(ReceiverServiceManager.getInstance().getID());

            byte[] bytes = msg.getBytes();

            final SrsDevice gen2RFDevice = new SrsDevice(1, "COM2");

            gen2RFDevice.setDisplayName("gen2rf ");
            gen2RFDevice.setConnection(new EmulatedDeviceConnection());

            InputDeviceListModel devices = new InputDeviceListModel(new ArrayList());

            // An add failure is caught and ignored; the toString result is discarded.
            try {
                devices.addElement(gen2RFDevice);
            } catch (Exception fe) {
                if (fe != null) {
                    fe.toString();
                }
            }

            DeviceManagerServiceList serviceList = new DeviceManagerServiceList(devices);
            final DeviceManagerServer newDeviceManagerServer = DeviceManagerServer.getInstance();

            newDeviceManagerServer.init(serviceList);

            // The port is read here before start() and read again when the packet is built.
            int portNo = newDeviceManagerServer.getServerPort();
            System.out.println("" + portNo);
            
            newDeviceManagerServer.start();

            ReceiverServiceManager.getInstance().setInputDeviceListModel(devices);


            // This sends straight over UDP rather than through FakeClientApp, so the whole encoded
            // message must fit in one datagram.
            InetAddress inetAddress = InetAddress.getByName("localhost");
            DatagramPacket packet = new DatagramPacket(bytes, bytes.length, inetAddress, newDeviceManagerServer.getServerPort());
            DatagramSocket dgramSocket = new DatagramSocket();
            dgramSocket.send(packet);

            // Waits briefly for the server to process the datagram; nothing about the outcome is
            // asserted.
            Thread.sleep(100);

        } catch (Exception ex) {
            fail("Exception thrown");
        }
    }

    public void testBuildTestsMessageMaxBytesToSendOverUDP() {
        boolean result = true;
        int maxNumOfQuestions = 40;

        BuildTestsMessage buildTestsMessage = new BuildTestsMessage(0, Gen2RFSRSDeviceIOTest.createQuestions(maxNumOfQuestions), true);
        byte[] data = buildTestsMessage.getBytes();
        result = (data.length < UDP_PACKET_MAX_SIZE);
        assertTrue("BuildTestMessage byte size should be less than udp packet max size that can be send over the socket", result);

    }
}
