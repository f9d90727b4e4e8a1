/*
 * Tests that an end-voting message, stamped with the shared receiver service manager's ID, is sent
 * through TCPTestFixture.sendPacketTest and reaches a mocked ISrsDeviceIO. setUp builds a new
 * Mockery and mock before each test, and the test hands both, with its expectations, to the
 * fixture.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.receivers.ISrsDeviceIO;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.receivers.TCPTestFixture;

import junit.framework.TestCase;

import org.jmock.Expectations;
import org.jmock.Mockery;

public class EndVotingMessageTest extends TestCase {

    private ISrsDeviceIO deviceIO;
    private Mockery context;

    @Override
    protected void setUp() throws Exception {
        context = new Mockery();
        deviceIO = (ISrsDeviceIO)context.mock(ISrsDeviceIO.class);
        // The manager is shared across tests, so its ID is reset to 0 each time; the message then
        // carries service ID 0.
        ReceiverServiceManager.getInstance().setID(0);
    }

    public void testEndVotingMessage() {
        EndVotingMessage msg = new EndVotingMessage();
        msg.setServiceID(ReceiverServiceManager.getInstance().getID());
        TCPTestFixture.sendPacketTest(msg.getBytes(), new Expectations(){{

                // Device queries and endClass may happen any number of times without failing the
                // mock.
                ignoring(deviceIO).getDeviceType();
                ignoring(deviceIO).writeDisplayNameToDevice(with(any(String.class)));
                ignoring(deviceIO).getConfiguration();
                ignoring(deviceIO).getProductName();
                ignoring(deviceIO).getFirmWareVersion();
                ignoring(deviceIO).endClass();

                // endVoting is required exactly once, and it is not in the ignored list above.
                oneOf(deviceIO).endVoting();
            }}, context, deviceIO);
    }
}
