/*
 * Drives a full clicker session from end to end. setUp starts a device simulator holding one Gen3
 * receiver. startClass builds a simulated receiver, a device manager server around it and a socket
 * client that subscribes and starts a class. Each test then types votes into the simulator and
 * reads the server's reply lines. Messages go out as single XML lines, and every step waits for
 * its expected reply prefix, so replies are consumed strictly in order. tearDown closes the
 * client, server, receiver and simulator in turn.
 */
package zalritia.dm.receivers;

import zalritia.dm.DeviceBuilder;
import zalritia.dm.DeviceManagerServer;
import zalritia.dm.DeviceManagerServerTestFixture;
import zalritia.dm.IDevice;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.IResponder;
import zalritia.dm.deviceapi.xml.Responder;
import zalritia.dm.deviceapi.xml.Roster;
import zalritia.dm.deviceapi.xml.RosterType;
import zalritia.dm.deviceapi.xml.SessionConfiguration;
import zalritia.dm.deviceapi.xml.messages.BuildRosterMessage;
import zalritia.dm.deviceapi.xml.messages.ClientMessage;
import zalritia.dm.deviceapi.xml.messages.EndClassMessage;
import zalritia.dm.deviceapi.xml.messages.EndHomeworkMessage;
import zalritia.dm.deviceapi.xml.messages.EndVotingMessage;
import zalritia.dm.deviceapi.xml.messages.StartClassWithSessionConfigMessage;
import zalritia.dm.deviceapi.xml.messages.StartHomeworkMessage;
import zalritia.dm.deviceapi.xml.messages.StartVotingMessage;
import zalritia.dm.deviceapi.xml.messages.SubscribeMessage;
import zalritia.dm.types.ConnectionType;
import zalritia.dm.ui.InputDeviceListModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;
import simulator.DeviceSimulator;
import simulator.Gen3ReceiverDevice;

/**
 * A client of the scripting server runs a class on the simulated Gen3 receiver: the votes typed
 * into the simulator come back to it as joins and responses.
 */
public class ClickerSessionTest extends TestCase {
	private DeviceSimulator simulator;
	private IDevice receiver;
	private DeviceManagerServer server;
	private Socket client;
	/**
	 * Reader over the client socket; every line await takes from it is gone for every later await.
	 */
	private BufferedReader replies;

	@Override
	protected void setUp() throws Exception {
		simulator = new DeviceSimulator(0, System.out);
		simulator.add(new Gen3ReceiverDevice());
		simulator.start();
		// The simulator's port is published as a system property before any test builds the
		// simulated receiver, and it is cleared in tearDown so it does not carry over into other
		// tests.
		System.setProperty("zalritia.dm.simulator.port", String.valueOf(simulator.getPort()));
	}

	@Override
	protected void tearDown() throws Exception {
		// A client exists only once startClass has reached the server, so the server is stopped
		// only then, after the socket is closed.
		if (client != null) {
			client.close();
			server.stop();
		}
		if (receiver != null) {
			receiver.disconnect();
		}
		simulator.stop();
		System.clearProperty("zalritia.dm.simulator.port");
	}

	public void testVotesOfTwoClickersComeBackToTheClient() throws Exception {
		startClass();
		send(new StartVotingMessage(new StubQuestion()), "<OK/>");

		simulator.execute("vote 11AA22 B");
		simulator.execute("vote 33BB44 C");
		// await drops every line that does not match, so the Join must be read before the
		// Responses; a Response arriving first would be skipped here. The simulator id 11AA22 is
		// expected back as serial 0011AA22.
		assertTrue(await("<Join").contains("serial=\"0011AA22\""));
		String first = await("<Response");
		assertTrue(first, first.contains("serial=\"0011AA22\"") && first.contains("vote=\"B\""));
		// The second clicker's Join line, if it arrives between the responses, is skipped by this
		// await.
		String second = await("<Response");
		assertTrue(second, second.contains("serial=\"0033BB44\"") && second.contains("vote=\"C\""));

		send(new EndVotingMessage(), "<OK/>");
		send(new EndClassMessage(), "<OK/>");
	}

	/** While homework runs only answers the receiver flags as homework are passed on. */
	public void testHomeworkAnswersComeBackToTheClient() throws Exception {
		startClass();
		StartHomeworkMessage homework = new StartHomeworkMessage();
		homework.setNumQuestions(2);
		send(homework, "<OK/>");

		// The trailing number of each vote is checked below as the qNum of its response.
		simulator.execute("vote 11AA22 A 1");
		simulator.execute("vote 11AA22 D 2");
		assertTrue(await("<Response").contains("qNum=\"1\""));
		assertTrue(await("<Response").contains("qNum=\"2\""));

		send(new EndHomeworkMessage(), "<OK/>");
		send(new EndClassMessage(), "<OK/>");
	}

	/** A subscribed client of the scripting server starts a class of two students. */
	private void startClass() throws Exception {
		DeviceBuilder builder = new DeviceBuilder();
		// Builds the simulated Gen3 receiver with id 1; the test fails here if the builder cannot
		// create it.
		assertTrue(builder.createDevice(ConnectionType.SIMULATED, DeviceType.SRS_GEN3, "1"));
		receiver = builder.getDevice();
		List<IDevice> devices = new ArrayList<IDevice>();
		devices.add(receiver);
		InputDeviceListModel model = new InputDeviceListModel(devices);
		// The receiver service manager gets the same list model as the server, and send stamps its
		// id on every outgoing message.
		ReceiverServiceManager.getInstance().setInputDeviceListModel(model);
		server = DeviceManagerServerTestFixture.getNewDeviceManagerServer(model);
		client = new Socket(InetAddress.getLoopbackAddress(), server.getServerPort());
		// After 5 s without a line, readLine throws, so a missing reply fails the test instead of
		// hanging it.
		client.setSoTimeout(5000);
		replies = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));

		// The subscription must be confirmed before the roster and class messages, each of which
		// waits for OK.
		send(new SubscribeMessage(), "<confirm-subscription");
		List<IResponder> students = new ArrayList<IResponder>();
		students.add(new Responder("Doe", "Ann", "3011AA22", "", 1));
		students.add(new Responder("Roe", "Bob", "3033BB44", "", 2));
		send(new BuildRosterMessage(students, RosterType.K12, true), "<OK/>");
		send(new StartClassWithSessionConfigMessage(new Roster(RosterType.K12), new SessionConfiguration()), "<OK/>");
	}

	private void send(ClientMessage message, String reply) throws IOException {
		message.setServiceID(ReceiverServiceManager.getInstance().getID());
		// Newlines inside the XML are removed so that each message goes out as exactly one line.
		client.getOutputStream().write((message.getXML().replaceAll("\n", "") + "\n").getBytes(StandardCharsets.UTF_8));
		await(reply);
	}

	/** The next line from the server that starts with the prefix; fails after 5 s of silence. */
	private String await(String prefix) throws IOException {
		String line;
		// Lines before the wanted one are discarded; a null from readLine means the server closed
		// the socket.
		while ((line = replies.readLine()) != null) {
			if (line.startsWith(prefix)) {
				return line;
			}
		}
		throw new IOException("The server closed the connection while awaiting " + prefix);
	}
}
