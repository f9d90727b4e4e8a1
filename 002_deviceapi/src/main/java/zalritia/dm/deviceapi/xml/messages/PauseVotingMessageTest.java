/*
 * Tests that a pause-voting message, stamped with the shared receiver service manager's ID, is
 * sent through TCPTestFixture.sendPacketTest and reaches a mocked ISrsDeviceIO. setUp makes a
 * fresh Mockery and mock, and it resets the manager's ID to 0 before each run.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.receivers.ISrsDeviceIO;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.receivers.TCPTestFixture;

import junit.framework.TestCase;

import org.jmock.Expectations;
import org.jmock.Mockery;

public class PauseVotingMessageTest extends TestCase {
    private ISrsDeviceIO deviceIO;
    private Mockery context;

    @Override
    protected void setUp() throws Exception {
        context = new Mockery();
        deviceIO = (ISrsDeviceIO)context.mock(ISrsDeviceIO.class);
        // Resetting the shared singleton keeps an ID set by another test out of this message.
        ReceiverServiceManager.getInstance().setID(0);
    }

    public void testPauseVotingMessage() {
        PauseVotingMessage msg = new PauseVotingMessage();
        msg.setServiceID(ReceiverServiceManager.getInstance().getID());
        TCPTestFixture.sendPacketTest(msg.getBytes(), new Expectations(){{

                ignoring(deviceIO).getDeviceType();
                ignoring(deviceIO).writeDisplayNameToDevice(with(any(String.class)));
                ignoring(deviceIO).getConfiguration();
                ignoring(deviceIO).getProductName();
                ignoring(deviceIO).getFirmWareVersion();
                // endVoting is tolerated here, unlike in the end-voting test, where it must occur
                // exactly once.
                ignoring(deviceIO).endVoting();
                ignoring(deviceIO).endClass();

                // The test fails unless pauseVoting is called exactly once.
                oneOf(deviceIO).pauseVoting();
            }}, context, deviceIO);
    }
}
