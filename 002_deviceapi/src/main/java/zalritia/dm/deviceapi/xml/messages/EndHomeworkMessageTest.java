/*
 * Sends a serialized EndHomeworkMessage through TCPTestFixture against a mocked ISrsDeviceIO and
 * requires the mock's endHomework() to be called exactly once.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.receivers.ISrsDeviceIO;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.receivers.TCPTestFixture;

import junit.framework.TestCase;

import org.jmock.Expectations;
import org.jmock.Mockery;

public class EndHomeworkMessageTest extends TestCase {
    private Mockery context;
    private ISrsDeviceIO deviceIO;

    @Override
    protected void setUp() throws Exception {
        context = new Mockery();
        deviceIO = (ISrsDeviceIO) context.mock(ISrsDeviceIO.class);

        // Service ID 0 is set on the ReceiverServiceManager singleton before each test and then
        // copied into the message.
        ReceiverServiceManager.getInstance().setID(0);

    }

    public void testEndHomeworkMessage() {

        EndHomeworkMessage scns =
                new EndHomeworkMessage();

        scns.setServiceID(
                ReceiverServiceManager.getInstance().getID());

        TCPTestFixture.sendPacketTest(scns.getBytes(),
                new Expectations() {
                    {

                        // Ignored calls may occur any number of times or not at all. endClass is
                        // ignored here too, so a handler that also ends the class still passes,
                        // while endHomework must occur exactly once.
                        ignoring(deviceIO).getDeviceType();
                        ignoring(deviceIO).writeDisplayNameToDevice(with(any(String.class)));
                        ignoring(deviceIO).getConfiguration();
                        ignoring(deviceIO).getProductName();
                        ignoring(deviceIO).getFirmWareVersion();
                        ignoring(deviceIO).endVoting();
                        ignoring(deviceIO).endClass();
                        oneOf(deviceIO).endHomework();
                    }
                },
                context,
                deviceIO);
    }
}
