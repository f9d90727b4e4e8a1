/*
 * Turns each session step into one HTTP POST of a hand-built SOAP envelope. The envelope's element
 * is named after the step, and its content is the step's object serialized by DMSerializer.
 * startClass with a virtual clicker configuration stores that configuration, and post reads its
 * server URL, session name and credentials for every later call. endClass and initializeDevice
 * clear it, after which every post returns false without sending a request. Homework, plain
 * startClass and the device-level calls do nothing beyond a log line or a fixed answer.
 */
package zalritia.dm.receivers;

import zalritia.dm.connections.IDeviceMessageParser;
import zalritia.dm.connections.serial.IIncomingDataListener;
import zalritia.dm.deviceapi.xml.DMSerializer;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.deviceapi.xml.IRoster;
import zalritia.dm.deviceapi.xml.ISessionConfiguration;
import zalritia.dm.deviceapi.xml.ITest;
import zalritia.dm.deviceapi.xml.IVClickerSessionConfiguration;
import zalritia.dm.deviceapi.xml.JoinType;
import zalritia.dm.deviceapi.xml.Responder;
import zalritia.dm.deviceapi.xml.Response;
import zalritia.dm.deviceapi.xml.Roster;
import zalritia.dm.deviceapi.xml.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The IO of a remote (Cornerstone) session: each session step is posted as a SOAP call to the
 * server the client named in its virtual clicker configuration, its body the step's data in the
 * device manager XML. Nothing is sent while no remote class runs.
 */
public class SoapSRSServiceIO implements ISrsDeviceIO {
	private static final Logger logger = Logger.getLogger(SoapSRSServiceIO.class.getName());

	private final ISrsConfiguration configuration = new SrsConfiguration();
	/**
	 * Non-null only from a successful startClass until endClass or initializeDevice; it is the
	 * only gate post checks.
	 */
	private IVClickerSessionConfiguration session;
	private IIncomingDataListener<Object> keypadDataListener;
	private boolean locked;

	public boolean startClass(IRoster roster, IVClickerSessionConfiguration config) {
		// Stored before posting because post takes the server from this field; on failure it is
		// cleared again, so later steps send nothing.
		session = config;
		if (!post("StartClass", new Roster(roster.getResponders(), roster.getType()))) {
			session = null;
			return false;
		}
		return true;
	}

	public boolean startClass(IRoster roster, ISessionConfiguration sessionConfiguration) {
		// Without a virtual clicker configuration there is no server to post to, so this start
		// always fails.
		return false;
	}

	public boolean endClass() {
		boolean sent = post("EndClass", null);
		// Cleared whether or not the server answered, so the class ends locally even when the call
		// failed.
		session = null;
		return sent;
	}

	public boolean startVoting(List<ITest> tests) {
		List<Test> copies = new ArrayList<Test>();
		for (ITest test : tests) {
			copies.add(new Test(test));
		}
		return post("StartVoting", copies);
	}

	public boolean startVoting(IQuestion question) {
		Test test = new Test();
		test.add(question);
		return post("StartVoting", test);
	}

	public boolean endVoting() {
		return post("EndVoting", null);
	}

	public boolean pauseVoting() {
		return post("PauseVoting", null);
	}

	public boolean resumeVoting() {
		return post("ResumeVoting", null);
	}

	public void setQuestionTimeRemaining(double timeRemaining) {
		// The outcome of the call is ignored here.
		post("SetQuestionTimeRemaining", String.valueOf(timeRemaining));
	}

	/** Passes a response the device manager handled locally on to the remote session. */
	public boolean submitHandledResponseToCornerstone(Response response) {
		return post("SubmitResponse", response);
	}

	private boolean post(String action, Object body) {
		// Read once, so the checks and the request use one configuration even if endClass clears
		// the field meanwhile.
		IVClickerSessionConfiguration config = session;
		if (config == null || config.getServerURL() == null || config.getServerURL().length() == 0) {
			return false;
		}
		try {
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			// The action names both the body element and the SOAPAction header; the session
			// attribute carries the configuration's unique session name.
			xml.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
					+ action + " session=\"" + config.getUniqueSessionName() + "\">").getBytes(StandardCharsets.UTF_8));
			if (body != null) {
				// A null body gives an empty action element, as for EndClass and the voting
				// controls.
				new DMSerializer().serialize(xml, body);
			}
			xml.write(("</" + action + "></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
			HttpURLConnection http = (HttpURLConnection) new URL(config.getServerURL()).openConnection();
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			http.setRequestProperty("SOAPAction", action);
			// Basic authentication is added only when a username is set, from username:password
			// encoded as UTF-8 and then Base64.
			if (config.getUsername() != null) {
				String credentials = config.getUsername() + ":" + config.getPassword();
				http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
			}
			try (OutputStream out = http.getOutputStream()) {
				xml.writeTo(out);
			}
			int status = http.getResponseCode();
			http.disconnect();
			// Any 2xx status counts as success: 204 gives 2 and true, while 302 gives 3 and 500
			// gives 5, both false.
			return status / 100 == 2;
		} catch (IOException e) {
			logger.log(Level.WARNING, "Remote session call " + action + " failed", e);
			return false;
		}
	}

	public ISrsConfiguration getConfiguration() {
		return configuration;
	}

	public void configureReceiver() {
		logger.config("A remote session has no receiver to configure");
	}

	public void setKeypadDataListener(IIncomingDataListener<Object> listener) {
		keypadDataListener = listener;
	}

	public void powerDownClickers() {
		logger.config("Remote clickers cannot be powered down");
	}

	public boolean startHomework(int numberOfQuestions) {
		return false;
	}

	public boolean endHomework() {
		return false;
	}

	public void onJoin(Responder responder, boolean isConfirmation, JoinType type) {
		logger.config("Remote sessions join through the server: " + responder);
	}

	public void setDeviceMessageParser(IDeviceMessageParser parser) {
		logger.config("A remote session takes no message parser");
	}

	public String getSerialNumber() {
		// The serial number reported is the display name of the remote session type.
		return DeviceType.CORNERSTONE_MLE.getDisplayName();
	}

	public int getBatteryLevel() {
		return -1;
	}

	public DeviceType getDeviceType() {
		return DeviceType.CORNERSTONE_MLE;
	}

	public void setDeviceType(DeviceType type) {
		logger.config("The remote session type is fixed: " + type);
	}

	public String getFirmWareVersion() {
		return "";
	}

	public String getManufacturer() {
		return "zalriTia";
	}

	public String getProductName() {
		return getDeviceType().getDisplayName();
	}

	public boolean hasInput() {
		return false;
	}

	public void sendMessage(byte[] message) {
		logger.config("A remote session takes no raw messages");
	}

	public void initializeDevice() {
		// Initializing drops any running remote class, so later posts return false until
		// startClass runs again.
		session = null;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLock(boolean lock) {
		locked = lock;
	}

	public void writeDisplayNameToDevice(String displayName) {
		logger.config("A remote session has no display: " + displayName);
	}
}
