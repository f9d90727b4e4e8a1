/*
 * Drives a serial receiver with CR-ended ASCII commands and turns its "V pad vote" lines into
 * Response objects for the keypad data listener. initializeDevice must run first. It checks the
 * "ID?" reply and reads the firmware and address from it. startClass starts a
 * Gen2DataNotificationListener thread that feeds raw bytes back into onIncomingData, and endClass
 * stops that thread. The volatile votingEnabled flag is set by the start and resume commands and
 * cleared by the stop and pause commands. It is the gate that decides whether incoming votes are
 * kept. Subclasses change the ID word and keypad types through the protected hooks.
 */
package zalritia.dm.receivers.responseIO;

import zalritia.dm.connections.IDeviceMessageParser;
import zalritia.dm.connections.StreamDevice;
import zalritia.dm.connections.serial.Gen2DataNotificationListener;
import zalritia.dm.connections.serial.IIncomingDataListener;
import zalritia.dm.deviceapi.xml.AnswerFormat;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.IKeypadData;
import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.deviceapi.xml.IRoster;
import zalritia.dm.deviceapi.xml.ISessionConfiguration;
import zalritia.dm.deviceapi.xml.ITest;
import zalritia.dm.deviceapi.xml.JoinType;
import zalritia.dm.deviceapi.xml.KeypadType;
import zalritia.dm.deviceapi.xml.Responder;
import zalritia.dm.deviceapi.xml.Response;
import zalritia.dm.deviceapi.xml.SrsListenerMessages;
import zalritia.dm.receivers.ISrsConfiguration;
import zalritia.dm.receivers.ISrsDeviceIO;
import zalritia.dm.receivers.SrsConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.simpleframework.xml.Element;

/**
 * A ResponseIO RF receiver on a serial port. It speaks text lines ending in CR: "ID?" is
 * answered "RF firmware serial"; the host sends CH, CLASS, START choices A|N, TEST questions,
 * HW questions, STOP, PAUSE, RESUME, HWEND and OFF; the receiver sends "V pad vote" per answer.
 * Answers of the instructor clicker are passed on as instructor keypad data.
 */
public class GtcoRfDeviceIO extends StreamDevice implements ISrsDeviceIO, IIncomingDataListener<byte[]> {
	private static final Logger logger = Logger.getLogger(GtcoRfDeviceIO.class.getName());
	/**
	 * How long initializeDevice waits, in total, for a CR-ended reply to "ID?".
	 */
	private static final long ID_TIMEOUT_MS = 2000;

	@Element(required = false)
	protected ISrsConfiguration configuration = new SrsConfiguration();
	@Element(required = false)
	private boolean instructorClickerEnabled;
	@Element(required = false)
	private String instructorClickerId = "";

	private IIncomingDataListener<Object> keypadDataListener;
	private Gen2DataNotificationListener notificationThread;
	/**
	 * Written by the caller's thread and read by the notification thread in onIncomingData, so it
	 * is volatile.
	 */
	private volatile boolean votingEnabled;
	/**
	 * Keeps the text of a line that has not yet received its CR between calls to onIncomingData.
	 */
	private final StringBuilder line = new StringBuilder();

	protected GtcoRfDeviceIO() {
	}

	public GtcoRfDeviceIO(InputStream input, OutputStream output) throws IOException {
		super(input, output);
		setType(DeviceType.GTCO_RF);
	}

	/**
	 * Subclass constructors call this after super so that their own type replaces the one set
	 * here.
	 */
	protected void setType(DeviceType type) {
		deviceType = type;
		productName = type.getDisplayName();
		manufacturer = "GTCO CalComp";
	}

	/** The first word of this receiver's answer to "ID?". */
	protected String getIdReply() {
		return "RF";
	}

	protected KeypadType getKeypadType() {
		return KeypadType.PRS_RF;
	}

	protected KeypadType getInstructorKeypadType() {
		return KeypadType.LCD_MASTER;
	}

	protected void command(String text) throws IOException {
		send((text + "\r").getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * Turns a send failure into a logged warning and a false result, which the voting methods
	 * store in votingEnabled.
	 */
	private boolean tryCommand(String text) {
		try {
			command(text);
			return true;
		} catch (IOException e) {
			logger.log(Level.WARNING, "Could not send " + text + " to " + deviceType, e);
			return false;
		}
	}

	public void initializeDevice() throws IOException {
		// Clears old input before asking, so stale bytes are not read as the ID reply.
		flushBuffer();
		command("ID?");
		StringBuilder reply = new StringBuilder();
		long end = System.currentTimeMillis() + ID_TIMEOUT_MS;
		// Reads one byte at a time until a CR arrives or ID_TIMEOUT_MS passes. It sleeps 10 ms
		// when nothing is available. An interrupt stops the wait early and keeps the thread's
		// interrupt flag set.
		while (System.currentTimeMillis() < end && reply.indexOf("\r") < 0) {
			if (input.available() > 0) {
				reply.append((char) input.read());
			} else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		// A reply of "RF 2.1 0042" gives the firmware "2.1" and the address "0042". An empty or
		// timed-out reply splits to a single empty word, which fails the check and throws.
		String[] words = reply.toString().trim().split("\\s+");
		if (!words[0].equals(getIdReply())) {
			throw new IOException(deviceType + " did not answer");
		}
		firmwareVersion = words.length > 1 ? words[1] : "";
		address = words.length > 2 ? words[2] : "";
	}

	public void configureReceiver() throws IOException {
		command("CH " + configuration.getBaseChannel());
	}

	public boolean startClass(IRoster roster, ISessionConfiguration sessionConfiguration) {
		String name = sessionConfiguration == null || sessionConfiguration.getBroadcastName() == null ? "" : sessionConfiguration.getBroadcastName();
		if (!tryCommand("CLASS " + name)) {
			return false;
		}
		// The thread is only created when none is running, so a second startClass reuses it.
		// endClass clears the field so the next class starts a new one.
		if (notificationThread == null) {
			notificationThread = new Gen2DataNotificationListener(input, this);
			notificationThread.start();
		}
		// The channel is only shown for device types that ask for it. Otherwise an empty string is
		// sent.
		if (keypadDataListener != null) {
			keypadDataListener.onIncomingData(new SrsListenerMessages.BroadcastInfoMessage(deviceType.getDisplayName(),
					deviceType.shouldShowChannel() ? String.valueOf(configuration.getBaseChannel()) : "", ""));
		}
		return true;
	}

	public boolean endClass() {
		// Cleared before the thread is stopped and STOP is sent, so votes that arrive meanwhile
		// are dropped.
		votingEnabled = false;
		if (notificationThread != null) {
			notificationThread.abort();
			notificationThread = null;
		}
		return tryCommand("STOP");
	}

	public boolean startVoting(IQuestion question) {
		if (question == null) {
			return false;
		}
		// The choice count is capped at the device maximum. For example, 7 choices on a type whose
		// maximum is 5 sends "START 5 A" for alphabetic answers and "START 5 N" for any other
		// format. A null choice list uses the maximum itself.
		int choices = question.getChoices() == null ? deviceType.getMaxChoices() : Math.min(question.getChoices().size(), deviceType.getMaxChoices());
		votingEnabled = tryCommand("START " + choices + (question.getAnswerFormat() == AnswerFormat.ALPHA ? " A" : " N"));
		return votingEnabled;
	}

	/** Only the first test is run; the receiver holds one. */
	public boolean startVoting(List<ITest> tests) {
		if (tests == null || tests.isEmpty()) {
			return false;
		}
		// Sends only the question count of the first test. The other tests in the list are
		// ignored.
		votingEnabled = tryCommand("TEST " + tests.get(0).getQuestions().size());
		return votingEnabled;
	}

	public boolean endVoting() {
		votingEnabled = false;
		return tryCommand("STOP");
	}

	public boolean pauseVoting() {
		votingEnabled = false;
		return tryCommand("PAUSE");
	}

	public boolean resumeVoting() {
		votingEnabled = tryCommand("RESUME");
		return votingEnabled;
	}

	public boolean startHomework(int numberOfQuestions) {
		votingEnabled = tryCommand("HW " + numberOfQuestions);
		return votingEnabled;
	}

	public boolean endHomework() {
		votingEnabled = false;
		return tryCommand("HWEND");
	}

	public void powerDownClickers() {
		tryCommand("OFF");
	}

	/** Collects the "V pad vote" lines; votes outside voting are dropped. */
	public synchronized void onIncomingData(byte[] data) {
		// Synchronized because the shared line buffer is appended to and cut here. Bytes can
		// arrive in pieces, so text is kept until a CR completes a line.
		line.append(new String(data, StandardCharsets.US_ASCII));
		List<IKeypadData> responses = new ArrayList<IKeypadData>();
		int end;
		// Handles every complete line in the buffer. Input of "V 12 B\rV 3" yields one vote, and
		// "V 3" waits for its CR.
		while ((end = line.indexOf("\r")) >= 0) {
			String[] words = line.substring(0, end).trim().split("\\s+");
			line.delete(0, end + 1);
			// Only three-word lines that start with "V" while voting is enabled become responses.
			// Any other line is dropped, but it is still removed from the buffer.
			if (words.length == 3 && words[0].equals("V") && votingEnabled) {
				Response response = new Response();
				response.setClickerId(words[1]);
				response.setVote(words[2]);
				// A pad word that is not a number, such as "A1F", keeps its text as the clicker ID
				// and gets pad ID -1.
				try {
					response.setPadID(Integer.parseInt(words[1]));
				} catch (NumberFormatException e) {
					response.setPadID(-1);
				}
				// The pad word must match the set instructor ID exactly, and the instructor
				// clicker must be enabled. Only then does the response get the instructor keypad
				// type.
				boolean instructor = instructorClickerEnabled && words[1].equals(instructorClickerId);
				response.setKeypadType(instructor ? getInstructorKeypadType() : getKeypadType());
				responses.add(response);
			}
		}
		// All votes from one chunk of data go to the listener as a single list. Nothing is sent
		// when the chunk held no vote.
		if (!responses.isEmpty() && keypadDataListener != null) {
			keypadDataListener.onIncomingData(responses);
		}
	}

	public void enableInstructorClicker(boolean enable) {
		instructorClickerEnabled = enable;
	}

	public void setInstructorClickerId(String instructorClickerId) {
		// Null is stored as "", so the equals check in onIncomingData never meets a null ID.
		this.instructorClickerId = instructorClickerId == null ? "" : instructorClickerId;
	}

	public ISrsConfiguration getConfiguration() {
		return configuration;
	}

	public void setKeypadDataListener(IIncomingDataListener<Object> listener) {
		keypadDataListener = listener;
	}

	public void setQuestionTimeRemaining(double timeRemaining) {
		logger.config(deviceType + " clickers show no time: " + timeRemaining);
	}

	public void onJoin(Responder responder, boolean isConfirmation, JoinType type) {
		logger.config(deviceType + " clickers do not join: " + responder);
	}

	/**
	 * -1 is reported because these receivers give no battery level.
	 */
	public int getBatteryLevel() {
		return -1;
	}

	public void sendMessage(byte[] message) {
		try {
			send(message);
		} catch (IOException e) {
			logger.log(Level.WARNING, "Could not send to " + deviceType, e);
		}
	}

	public void setDeviceMessageParser(IDeviceMessageParser parser) {
		logger.config(deviceType + " parses its own data");
	}
}
