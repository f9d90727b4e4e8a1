/*
 * Checks that a resume-voting message addressed to the receiver service's ID produces exactly one
 * resumeVoting call on a mocked device IO. TCPTestFixture sends the bytes, and the other device
 * calls listed are ignored.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.receivers.ISrsDeviceIO;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.receivers.TCPTestFixture;

import junit.framework.TestCase;

import org.jmock.Expectations;
import org.jmock.Mockery;

public class ResumeVotingMessageTest extends TestCase {

	private Mockery context;
	private ISrsDeviceIO deviceIO;
	
	@Override
	protected void setUp() throws Exception {
		context = new Mockery();
		deviceIO = context.mock(ISrsDeviceIO.class);
		
		// Sets the service ID to 0, which the message then copies, so the message is addressed to
		// this service.
		ReceiverServiceManager.getInstance().setID(0);
	}
	
	public void testResumeVotingMessage() {
		ResumeVotingMessage msg = new ResumeVotingMessage();
		msg.setServiceID(ReceiverServiceManager.getInstance().getID());
		
		TCPTestFixture.sendPacketTest(msg.getBytes(), new Expectations(){{
			ignoring(deviceIO).getDeviceType();
			ignoring(deviceIO).writeDisplayNameToDevice(with(any(String.class)));
			ignoring(deviceIO).getConfiguration();
			ignoring(deviceIO).getProductName();
			ignoring(deviceIO).getFirmWareVersion();
			ignoring(deviceIO).endVoting();
			ignoring(deviceIO).endClass();
			// Only this expectation is counted; any number of calls to the ignored methods above
			// is allowed.
			oneOf(deviceIO).resumeVoting();
		}}, context, deviceIO);
	}
}
