/*
 * Checks that a new heartbeat message reports the fixed XML text and that its bytes match that
 * text's bytes.
 */
package zalritia.dm.deviceapi.xml;

import junit.framework.TestCase;

public class DeviceHeartbeatMessageTest extends TestCase {
    DeviceHeartbeatMessage deviceHeartbeatMessage;

    public void testGetXML() throws Exception {
        deviceHeartbeatMessage = new DeviceHeartbeatMessage();
        assertEquals("<heartbeat/>", deviceHeartbeatMessage.getXML());
    }

    public void testGetXMLBytes() throws Exception {
        deviceHeartbeatMessage = new DeviceHeartbeatMessage();
        byte[] bytes = deviceHeartbeatMessage.getBytes();
        byte[] bytes1 = "<heartbeat/>".getBytes();
        // Compares byte by byte up to the expected length; a shorter actual array ends the test
        // with ArrayIndexOutOfBoundsException.
        for (int i = 0; i < bytes1.length; i++) {
            assertEquals(bytes1[i], bytes[i]);
        }
    }

}
