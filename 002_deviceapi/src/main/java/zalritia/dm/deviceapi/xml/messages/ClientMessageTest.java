/*
 * Checks that a service ID set on a ClientMessage reads back unchanged.
 */
package zalritia.dm.deviceapi.xml.messages;

import junit.framework.TestCase;

public class ClientMessageTest extends TestCase {

    public void testSetServiceID() {

        // ClientMessage is abstract, so an empty local subclass is declared in order to
        // instantiate it.
        class TestClientMessage extends ClientMessage {
        };

        TestClientMessage clientMessageUnderTest = new TestClientMessage();

        clientMessageUnderTest.setServiceID(1234);
        assertEquals(1234, clientMessageUnderTest.getServiceID());
    }
}
