/*
 * Sends a start-homework message with 12345 questions through TCPTestFixture and declares that the
 * mocked device I/O receives startHomework(12345) exactly once, which shows the count survives
 * serialization.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.receivers.ISrsDeviceIO;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.receivers.TCPTestFixture;

import junit.framework.TestCase;

import org.jmock.Expectations;
import org.jmock.Mockery;

public class StartHomeworkMessageTest extends TestCase {

	private Mockery context;
	private ISrsDeviceIO deviceIO;

	@Override
	protected void setUp() throws Exception {
		context = new Mockery();
		deviceIO = context.mock(ISrsDeviceIO.class);
		// Reset to 0 so the service ID placed on the message below is predictable.
		ReceiverServiceManager.getInstance().setID(0);
	}

	public void testStartHomeworkMessage() {
		StartHomeworkMessage msg = new StartHomeworkMessage();
		msg.setNumQuestions(12345);
		msg.setServiceID(ReceiverServiceManager.getInstance().getID());
		TCPTestFixture.sendPacketTest(msg.getBytes(), new Expectations() {
			{

				// Other device calls made along the way are allowed any number of times.
				ignoring(deviceIO).getDeviceType();
				ignoring(deviceIO).writeDisplayNameToDevice(with(any(String.class)));
				ignoring(deviceIO).getConfiguration();
				ignoring(deviceIO).getProductName();
				ignoring(deviceIO).getFirmWareVersion();
				ignoring(deviceIO).endVoting();
				ignoring(deviceIO).endClass();
				oneOf(deviceIO).startHomework(12345);
			}
		}, context, deviceIO);
	}
}
