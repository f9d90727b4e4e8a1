/*
 * Sends a serialized EndClassMessage through TCPTestFixture against a mocked ISrsDeviceIO and
 * requires the mock's endClass() to be called exactly once.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.receivers.ISrsDeviceIO;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.receivers.TCPTestFixture;

import junit.framework.TestCase;

import org.jmock.Expectations;
import org.jmock.Mockery;

public class EndClassMessageTest extends TestCase {

    private Mockery context;
    private ISrsDeviceIO deviceIO;

    @Override
    protected void setUp() throws Exception {

        context = new Mockery();
        deviceIO = (ISrsDeviceIO) context.mock(ISrsDeviceIO.class);

        // Sets the singleton's ID to 0 before each test, so the message's serviceid comes from a
        // known value.
        ReceiverServiceManager.getInstance().setID(0);

    }

    public void testEndClassMessage() {

        EndClassMessage scns = new EndClassMessage();
        scns.setServiceID(ReceiverServiceManager.getInstance().getID());
        TCPTestFixture.sendPacketTest(scns.getBytes(),
                new Expectations() {

                    {
                        // These device calls may happen any number of times, or not at all,
                        // without failing the test; only endClass is counted.
                        ignoring(deviceIO).getDeviceType();
                        ignoring(deviceIO).writeDisplayNameToDevice(with(any(String.class)));
                        ignoring(deviceIO).getConfiguration();
                        ignoring(deviceIO).getProductName();
                        ignoring(deviceIO).getFirmWareVersion();
                        ignoring(deviceIO).endVoting();
                        oneOf(deviceIO).endClass();

                    }
                },
                context,
                deviceIO);
    }
}
