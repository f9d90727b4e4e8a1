/*
 * Tests the start-class message family. Some cases send serialized bytes through TCPTestFixture
 * with a jMock mock and declare an expectation of exactly one startClass call. Others send to a
 * fake server and compare the message it decoded with the original, field by field. The rest check
 * that constructors keep the roster and configuration values. setUp gives each test a fresh
 * Mockery and resets the receiver service manager's ID to 0, which some messages then carry as
 * their service ID.
 */
package zalritia.dm.deviceapi.xml.messages;

import zalritia.dm.DeviceManagerServerTestFixture;
import zalritia.dm.FakeClientApp;
import zalritia.dm.FakeDeviceManagerServer;
import zalritia.dm.deviceapi.xml.IResponder;
import zalritia.dm.deviceapi.xml.IRoster;
import zalritia.dm.deviceapi.xml.ISessionConfiguration;
import zalritia.dm.deviceapi.xml.IVClickerSessionConfiguration;
import zalritia.dm.deviceapi.xml.RosterType;
import zalritia.dm.receivers.Gen2RFSRSDeviceIOTest;
import zalritia.dm.receivers.ISrsDeviceIO;
import zalritia.dm.receivers.IVClickerService;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.receivers.StubSrsClassConfiguration;
import zalritia.dm.receivers.TCPTestFixture;

import junit.framework.TestCase;

import org.jmock.Expectations;
import org.jmock.Mockery;

public class StartClassMessageTest extends TestCase {

	private Mockery context;
	private ISrsDeviceIO deviceIO;
	private IVClickerService vClickerService;

	@Override
	public void setUp() {
		context = new Mockery();
		// Resets the shared singleton's ID so each test starts from 0, whatever earlier tests set.
		ReceiverServiceManager.getInstance().setID(0);
	}

	public void testStartClassWithSessionConfigMessage() {
		deviceIO = context.mock(ISrsDeviceIO.class);
		IRoster roster = Gen2RFSRSDeviceIOTest.createRoster(RosterType.K12);
		StubSrsClassConfiguration clsConf = new StubSrsClassConfiguration();
		StartClassMessage msg = new StartClassWithSessionConfigMessage(roster, clsConf);
		// Tags the message with the manager's current ID, which setUp fixed at 0.
		msg.setServiceID(ReceiverServiceManager.getInstance().getID());

		// The fixture gets the bytes, the expectations, the mock context and the mock. The
		// ignoring clauses let the device I/O calls made along the way happen any number of times,
		// while oneOf requires exactly one startClass with any roster and any session
		// configuration.
		TCPTestFixture.sendPacketTest(msg.getBytes(), new Expectations() {
			{
				ignoring(deviceIO).getDeviceType();
				ignoring(deviceIO).writeDisplayNameToDevice(with(any(String.class)));
				ignoring(deviceIO).getConfiguration();
				ignoring(deviceIO).getProductName();
				ignoring(deviceIO).getFirmWareVersion();
				ignoring(deviceIO).endVoting();
				ignoring(deviceIO).endClass();

				oneOf(deviceIO).startClass(with(any(IRoster.class)), with(any(ISessionConfiguration.class)));
			}
		}, context, deviceIO);

	}
	
	public void testIfStartClassWithSessionConfigMessageIsTheSameAfterSendOverTCPSocket(){
		
		IRoster roster = Gen2RFSRSDeviceIOTest.createRoster(RosterType.K12);
		StubSrsClassConfiguration clsConf = new StubSrsClassConfiguration();
		StartClassWithSessionConfigMessage msg = new StartClassWithSessionConfigMessage(roster, clsConf);
		// Serialized before sending so the text can be compared with what the server decodes.
		String messageString = msg.getXML();
		
		FakeDeviceManagerServer server = DeviceManagerServerTestFixture.getFakeDeviceManagerServer();
		FakeClientApp app = new FakeClientApp(server.getServerPort());
		app.sendMessageToServer(msg.getBytes(), server.getServerPort());
			
		try {
			// Fixed one-second wait for the fake server to read and decode the message; an
			// interrupt is swallowed and the assertions still run.
			Thread.sleep(1000);
		} catch (Exception e) {

		}
		
		// Reads the message the server's current handler decoded; the cast assumes the
		// session-config subtype and throws ClassCastException for any other type.
		StartClassWithSessionConfigMessage newMsg = (StartClassWithSessionConfigMessage) server.getCurrentHandler().getCurrentMessage();
		
		// Equal XML shows that serialization round-trips; the checks below also compare roster and
		// config values one by one.
		assertEquals(messageString, newMsg.getXML());
		assertEquals(msg.getRoster().getType(), newMsg.getRoster().getType());
		assertEquals(msg.getRoster().getResponders().size(), newMsg.getRoster().getResponders().size());


		int rospSize = newMsg.getRoster().getResponders().size();
		// Both responder collections become arrays of the same size and are compared index by
		// index, so the responder order must survive transport.
		IResponder[] respsDestination = msg.getRoster().getResponders().toArray(new IResponder[rospSize]);		
		IResponder[] respsOrigin = newMsg.getRoster().getResponders().toArray(new IResponder[rospSize]);
		for(int i = 0; i < rospSize; i++){
			assertEquals(respsDestination[i].getClickerId(), respsOrigin[i].getClickerId());
			assertEquals(respsDestination[i].getCornerstoneId(), respsOrigin[i].getCornerstoneId());
			assertEquals(respsDestination[i].getFirstName(), respsOrigin[i].getFirstName());
			assertEquals(respsDestination[i].getId(), respsOrigin[i].getId());
			assertEquals(respsDestination[i].getLastName(), respsOrigin[i].getLastName());
		}

		// Compares broadcast name, class ID, closed-session flag and ping request between the sent
		// and the decoded configuration.
		assertEquals(msg.getClassConfig().getBroadcastName(), newMsg.getClassConfig().getBroadcastName());
		assertEquals(msg.getClassConfig().getClassId(), newMsg.getClassConfig().getClassId());
		assertEquals(msg.getClassConfig().getClosedSession(), newMsg.getClassConfig().getClosedSession());
		assertEquals(msg.getClassConfig().isPingRequest(), newMsg.getClassConfig().isPingRequest());

		app.close();
		server.stop();
		
	}

	/**
	 * Mocks the vClicker service instead of device I/O and sets no service ID on the message;
	 * exactly one startClass with a roster and a vClicker configuration is expected.
	 */
	public void testStartClassWithVClickerConfigMessage() {
		vClickerService = context.mock(IVClickerService.class);
		IRoster roster = Gen2RFSRSDeviceIOTest.createRoster(RosterType.K12);
		StubSrsClassConfiguration clsConf = new StubSrsClassConfiguration();
		StartClassMessage msg = new StartClassWithVClickerConfigMessage(roster, clsConf);

		TCPTestFixture.sendPacketTest(msg.getBytes(), new Expectations() {
			{
				oneOf(vClickerService).startClass(with(any(IRoster.class)), with(any(IVClickerSessionConfiguration.class)));
			}
		}, context, vClickerService);

	}
	
	public void testIfStartClassWithVClickerConfigMessageIsTheSameAfterSendOverTCPSocket(){
		IRoster roster = Gen2RFSRSDeviceIOTest.createRoster(RosterType.K12);
		StubSrsClassConfiguration clsConf = new StubSrsClassConfiguration();
		StartClassWithVClickerConfigMessage msg = new StartClassWithVClickerConfigMessage(roster, clsConf);
		// The XML text is printed, then the bytes are sent to a fake server; this case makes no
		// assertions.
		String messageString = msg.getXML();
		
		System.out.println(""+messageString);
		FakeDeviceManagerServer server = DeviceManagerServerTestFixture.getFakeDeviceManagerServer();
		FakeClientApp app = new FakeClientApp(server.getServerPort());
		app.sendMessageToServer(msg.getBytes(), server.getServerPort());
			
		try {
			Thread.sleep(1000);
		} catch (Exception e) {

		}

		// Closes the client before stopping the server, as the session-config round-trip test
		// does.
		app.close();
		server.stop();
	}

	public void testStartClassWithAllConfigMessage() {
		vClickerService = context.mock(IVClickerService.class);
		IRoster roster = Gen2RFSRSDeviceIOTest.createRoster(RosterType.K12);
		StubSrsClassConfiguration clsConfSession = new StubSrsClassConfiguration();
		StubSrsClassConfiguration clsConfVClicker = new StubSrsClassConfiguration();
		// One stub is passed as the session configuration and a separate stub as the vClicker
		// configuration.
		StartClassWithAllConfigMessage msg = new StartClassWithAllConfigMessage(roster, clsConfSession, clsConfVClicker);
		byte[] message = msg.getBytes();
		System.out.println(""+message);
		
		Expectations exp =  new Expectations() {
			{
				// Declares an expectation for the three-argument startClass that takes roster,
				// session and vClicker configuration.
				oneOf(vClickerService).startClass(with(any(IRoster.class)), with(any(ISessionConfiguration.class)), with(any(IVClickerSessionConfiguration.class)));
			}
		};
		
		System.out.println(""+exp);
	}

	public void testSetRosterOnConstructor() {
		IRoster roster = Gen2RFSRSDeviceIOTest.createRoster(RosterType.K12);
		StubSrsClassConfiguration clsConf = new StubSrsClassConfiguration();
		StartClassMessage msg = new StartClassWithSessionConfigMessage(roster, clsConf);

		// The constructor rebuilds the roster as a new Roster, so type and responder count are
		// compared instead of identity.
		assertEquals(roster.getType(), msg.getRoster().getType());
		assertEquals(roster.getResponders().size(), msg.getRoster().getResponders().size());

	}

	
	public void testSetConfigOnConstructor() {

		IRoster roster = Gen2RFSRSDeviceIOTest.createRoster(RosterType.K12);
		ISessionConfiguration clsConf = new StubSrsClassConfiguration();
		StartClassMessage msg = new StartClassWithSessionConfigMessage(roster, clsConf);

		// Compares fields of the stub with the SessionConfiguration the constructor built from it.
		assertEquals(clsConf.getBroadcastName(), ((StartClassWithSessionConfigMessage) msg).getClassConfig().getBroadcastName());
		assertEquals(clsConf.getClosedSession(), ((StartClassWithSessionConfigMessage) msg).getClassConfig().getClosedSession());
		assertEquals(clsConf.getSelfPacedMode(), ((StartClassWithSessionConfigMessage) msg).getClassConfig().getSelfPacedMode());

	}
}
