/*
 * Drives a Gen2 RF clicker base over a byte stream: control methods build STX-framed commands
 * through command and keypadConfig, and write sends them; subclasses can override write and
 * readReply. The usual order is initializeDevice to read the base's channel, power and firmware,
 * then startClass, then startVoting/endVoting for each question, then endClass. startClass
 * launches a notification thread that feeds raw bytes to onIncomingData. That method decrypts and
 * checks 34-byte packets, hands joins to JoinManager, and passes votes to the keypad listener only
 * while votingEnabled is set.
 */
package zalritia.dm.receivers.gen2;

import zalritia.dm.connections.IDeviceConnection;
import zalritia.dm.connections.IDeviceMessageParser;
import zalritia.dm.connections.StreamDevice;
import zalritia.dm.connections.serial.Gen2DataNotificationListener;
import zalritia.dm.connections.serial.IIncomingDataListener;
import zalritia.dm.deviceapi.xml.AnswerFormat;
import zalritia.dm.deviceapi.xml.ClickerMode;
import zalritia.dm.deviceapi.xml.DeliveryMode;
import zalritia.dm.deviceapi.xml.DeviceType;
import zalritia.dm.deviceapi.xml.IKeypadData;
import zalritia.dm.deviceapi.xml.IQuestion;
import zalritia.dm.deviceapi.xml.IResponder;
import zalritia.dm.deviceapi.xml.IRoster;
import zalritia.dm.deviceapi.xml.ISessionConfiguration;
import zalritia.dm.deviceapi.xml.ITest;
import zalritia.dm.deviceapi.xml.Join;
import zalritia.dm.deviceapi.xml.JoinType;
import zalritia.dm.deviceapi.xml.KeypadType;
import zalritia.dm.deviceapi.xml.Responder;
import zalritia.dm.deviceapi.xml.Response;
import zalritia.dm.deviceapi.xml.SrsListenerMessages;
import zalritia.dm.receivers.ISrsConfiguration;
import zalritia.dm.receivers.ISrsDeviceIO;
import zalritia.dm.receivers.MappedRoster;
import zalritia.dm.receivers.ReceiverServiceManager;
import zalritia.dm.receivers.ResponseFilter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.simpleframework.xml.Element;

/**
 * A Gen2 RF receiver on a serial stream. Commands go out as STX (0x02), length, command byte and
 * data; the base answers its info request in the same form. Clicker data arrives as 34-byte
 * packets: 32 encrypted bytes and FF FF. A decrypted packet is STX, type (1 join, 2 vote), pad
 * id (big-endian), question number (for a join: 0 request, 1 confirmation, 2 ping), vote number, clicker serial (3 bytes), vote text (12 bytes),
 * clicker mode, keypad version, 7 reserved bytes, the sum of bytes 1..29 and FF.
 */
public class Gen2RfSrsDeviceIO extends StreamDevice implements ISrsDeviceIO, IIncomingDataListener<byte[]> {
	private static final Logger logger = Logger.getLogger(Gen2RfSrsDeviceIO.class.getName());

	protected static final byte STX = 0x02;
	private static final byte CMD_KEYPAD_CONFIG = 0x0A;
	private static final byte CMD_BASE_INFO = 0x0C;
	private static final byte CMD_BASE_CONFIG = 0x0D;
	private static final byte CMD_ROSTER = 0x0F;
	private static final byte CMD_SMA = 0x14;
	private static final byte CMD_TEST = 0x15;
	private static final byte CMD_SHOW_ANSWER = 0x16;
	private static final byte CMD_ANSWER = 0x17;
	private static final byte CMD_JOIN = 0x18;
	/** Keypad config flags: powered, idle (class screen), taking votes. */
	private static final int FLAG_POWER = 0x01, FLAG_IDLE = 0x08, FLAG_VOTING = 0x10;
	private static final int DISPLAY_IDLE = 0x09;
	private static final int JOIN_ON = 0x0F;
	/**
	 * PACKET is both the length of the decrypted packet and the offset of the FF FF trailer inside
	 * a raw packet, which onIncomingData uses to find packet boundaries.
	 */
	private static final int RAW_PACKET = 34, PACKET = 32;
	private static final int PACKET_JOIN = 1, PACKET_VOTE = 2;
	private static final int ANSWER_LENGTH = 12;
	private static final int INIT_TIMEOUT_MS = 2000;
	private static final int POWER_DOWN_WAIT_MS = 2000;
	/**
	 * Two zero bytes set no bit, so under KeypadMask's rule (a set bit locks a key) this mask
	 * leaves every key unlocked.
	 */
	private static final byte[] FREE_KEYS = new byte[2];

	/**
	 * Optional element for the Simple XML serializer; when it is absent, configuration stays null
	 * until setConfiguration is called.
	 */
	@Element(required = false)
	protected ISrsConfiguration configuration;

	protected ResponseFilter responseFilter;
	/**
	 * The HID subclass clears this flag, so initializeDevice and startClass skip flushBuffer.
	 */
	protected boolean isFlushBuffer = true;
	/**
	 * Chooses the path in endVoting and whether createKeypadMaskforVoting locks any keys; each
	 * startVoting overload sets it before anything else.
	 */
	protected DeliveryMode currentMode = DeliveryMode.TMA;
	protected JoinManager joinManager;

	private IIncomingDataListener<Object> keypadDataListener;
	private Gen2DataNotificationListener notificationThread;
	/**
	 * Volatile because onIncomingData reads it on the notification thread while the control calls
	 * write it.
	 */
	private volatile boolean votingEnabled;
	private boolean initialized;
	/**
	 * Set from the configuration in init and recomputed only when startClass gets a roster, so a
	 * class without a roster reuses the previous group.
	 */
	private short pollGroup;
	private boolean joinEnabled;
	/**
	 * Set only when endVoting asks the base to show the answer; endClass uses it to decide whether
	 * the answer must be cleared.
	 */
	private boolean answerShown;
	/**
	 * Sent as the display byte of keypadConfig, so the clickers keep showing the choice count
	 * after voting ends.
	 */
	private int currentChoices;
	private IQuestion currentQuestion;
	/**
	 * Bytes left over from the previous onIncomingData call that do not yet make a whole 34-byte
	 * packet.
	 */
	private byte[] incoming = new byte[0];
	private final FleetwoodHERFDecrypt decrypt = new FleetwoodHERFDecrypt(0);
	private IDeviceConnection connection;

	/**
	 * Does not run init, so configuration, pollGroup and joinManager stay unset until something
	 * else sets them.
	 */
	protected Gen2RfSrsDeviceIO() {
	}

	public Gen2RfSrsDeviceIO(InputStream input, OutputStream output, ISrsConfiguration configuration) throws IOException {
		super(input, output);
		init(configuration);
	}

	/** For receivers that are not on a stream (USB HID). */
	protected Gen2RfSrsDeviceIO(ISrsConfiguration configuration) {
		init(configuration);
	}

	/**
	 * The join manager gets the ReceiverServiceManager singleton as its join listener, so joins
	 * from every class go to that one object.
	 */
	private void init(ISrsConfiguration configuration) {
		this.configuration = configuration;
		deviceType = DeviceType.SRS_GEN2_RF;
		manufacturer = "zalriTia";
		productName = deviceType.getDisplayName();
		pollGroup = configuration.getGroup();
		joinManager = new JoinManager(this, ReceiverServiceManager.getInstance());
	}

	/** Writes one command frame to the base. */
	protected void write(byte[] frame) throws IOException {
		send(frame);
	}

	/**
	 * Frames as STX, count, then the bytes, each cut to its low 8 bits, so passing group >> 8 and
	 * group yields the MSB and then the LSB. For example, command(CMD_SMA, 0, 0, 0) writes 02 04
	 * 14 00 00 00, because the count includes the command byte.
	 */
	private void command(int... bytes) throws IOException {
		byte[] frame = new byte[bytes.length + 2];
		frame[0] = STX;
		frame[1] = (byte) bytes.length;
		for (int i = 0; i < bytes.length; i++) {
			frame[i + 2] = (byte) bytes[i];
		}
		write(frame);
	}

	/**
	 * Produces 02 05 0A flags display mask0 mask1; the mask bytes come from KeypadMask.getBytes,
	 * least significant byte first.
	 */
	private void keypadConfig(int flags, int display, byte[] mask) throws IOException {
		command(CMD_KEYPAD_CONFIG, flags, display, mask[0], mask[1]);
	}

	/** Asks the base for its channel, power level and firmware version. */
	public void initializeDevice() throws IOException {
		// Drops stale input so the next frame read is the reply to this request.
		if (isFlushBuffer) {
			flushBuffer();
		}
		command(CMD_BASE_INFO);
		byte[] reply = readReply(INIT_TIMEOUT_MS);
		// The reply payload echoes the command byte first and needs five bytes: command, channel,
		// power level and two version bytes.
		if (reply == null || reply.length < 5 || reply[0] != CMD_BASE_INFO) {
			throw new IOException("No Gen2 base answers");
		}
		configuration.setBaseChannel(reply[1]);
		configuration.setPowerLevel(reply[2]);
		// For example, version bytes 3 and 0x0A give "3.0A": the first byte is printed in decimal
		// and the second as two hex digits.
		firmwareVersion = (reply[3] & 0xFF) + "." + String.format("%02X", reply[4] & 0xFF);
		initialized = true;
	}

	/** The payload of the next frame the base sends within the time, or null. */
	protected byte[] readReply(long timeoutMillis) throws IOException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			if (input.available() >= 2) {
				if (input.read() != STX) {
					continue;
				}
				byte[] reply = new byte[input.read()];
				int read = 0;
				while (read < reply.length && System.currentTimeMillis() < end) {
					int n = input.read(reply, read, reply.length - read);
					// read returns -1 at end of stream, and Math.max keeps that from lowering the
					// count.
					read += Math.max(n, 0);
				}
				return read == reply.length ? reply : null;
			}
			if (!pauseBeforeRead()) {
				return null;
			}
		}
		return null;
	}

	/** Waits 10 ms before the next read; false when interrupted. */
	protected static boolean pauseBeforeRead() {
		try {
			Thread.sleep(10);
			return true;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Sends the group from the configuration, not the pollGroup that startClass computes from the
	 * roster.
	 */
	public void configureReceiver() throws IOException {
		short group = configuration.getGroup();
		command(CMD_BASE_CONFIG, configuration.getBaseChannel(), configuration.getPowerLevel(), group >> 8, group);
	}

	/** Turns the clickers off, waits for the base to reach them all, and turns them on again. */
	public void powerDownClickers() {
		try {
			keypadConfig(FLAG_IDLE, DISPLAY_IDLE, FREE_KEYS);
			Thread.sleep(POWER_DOWN_WAIT_MS);
			keypadConfig(FLAG_IDLE | FLAG_POWER, DISPLAY_IDLE, FREE_KEYS);
		} catch (IOException e) {
			logger.log(Level.WARNING, "Could not power down the clickers", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The poll group has one bit per hundred pad ids in the roster: pads 1..100 bit 0, up to bit
	 * 9 for pads 901 and above. A class without roster keeps the last group.
	 */
	public boolean startClass(IRoster roster, ISessionConfiguration sessionConfiguration) {
		MappedRoster mapped = null;
		if (roster != null) {
			// Wraps a plain roster and takes ownership of the mapped one, so later roster lookups
			// point back to this IO.
			mapped = roster instanceof MappedRoster ? (MappedRoster) roster : new MappedRoster(roster);
			mapped.setOwner(this);
			pollGroup = computePollGroup(mapped);
		}
		joinEnabled = mapped != null && mapped.getType().isHE();
		// Created once and kept for later classes; startVotingState clears it for each question.
		if (responseFilter == null) {
			responseFilter = new ResponseFilter(configuration.getDuplicateAnswerFilter());
		}
		try {
			if (isFlushBuffer) {
				flushBuffer();
			}
			// The base config carries the computed poll group as MSB then LSB. With pad ids 5, 150
			// and 1200, the bits are 0, 1 and 9 (1199/100 = 11 is capped at 9), giving 0x0203 and
			// data bytes 02 03.
			command(CMD_BASE_CONFIG, configuration.getBaseChannel(), configuration.getPowerLevel(), pollGroup >> 8, pollGroup);
			keypadConfig(FLAG_POWER | FLAG_IDLE, DISPLAY_IDLE, idleMask());
			if (joinEnabled) {
				command(CMD_JOIN, JOIN_ON, configuration.getGroupsToPollNoQuestion());
				// Sends the whole roster and schedules periodic resends; an IOException here makes
				// startClass return false before the notification thread starts.
				joinManager.start(mapped);
			}
			// Started only after the base and keypads are configured, so no packet is parsed
			// before then.
			startDataNotification();
			fireBroadcastInfo();
			return true;
		} catch (IOException e) {
			logger.log(Level.WARNING, "Could not start the class", e);
			return false;
		}
	}

	/**
	 * Ids of zero or below add no bit. Only bits 0 to 9 can be set, so the cast to short loses
	 * nothing.
	 */
	private static short computePollGroup(MappedRoster roster) {
		int group = 0;
		for (IResponder responder : roster.getResponders()) {
			if (responder.getId() > 0) {
				group |= 1 << Math.min((responder.getId() - 1) / 100, 9);
			}
		}
		return (short) group;
	}

	/** Clears a shown answer, stops the joins and the data notification. */
	public boolean endClass() {
		// The resend timer and the notification thread are stopped before the closing commands go
		// out, so no roster resend or packet handling overlaps them.
		joinManager.stop();
		joinEnabled = false;
		votingEnabled = false;
		stopDataNotification();
		try {
			if (answerShown) {
				answerShown = false;
				// Hides the shown answer, runs the keypad config with ANSWER_KEYS as the display,
				// then sets the display back to the last choice count.
				command(CMD_SHOW_ANSWER, 0);
				keypadConfig(FLAG_POWER | FLAG_IDLE, KeypadMask.ANSWER_KEYS, FREE_KEYS);
				keypadConfig(FLAG_POWER, currentChoices, FREE_KEYS);
			}
			// Turns joining off at the base even when this class never turned it on.
			command(CMD_JOIN, 0, 0);
			return true;
		} catch (IOException e) {
			logger.log(Level.WARNING, "Could not end the class", e);
			return false;
		}
	}

	/** TMA: opens the keys of the question, hides the last answer and tells the base the correct one. */
	public boolean startVoting(IQuestion question) {
		// A null question changes no state and sends nothing.
		if (question == null) {
			return false;
		}
		currentMode = DeliveryMode.TMA;
		currentQuestion = question;
		// A question without a choice list counts as having all ten answer keys.
		currentChoices = question.getChoices() == null ? KeypadMask.ANSWER_KEYS : question.getChoices().size();
		try {
			keypadConfig(FLAG_POWER | FLAG_VOTING, currentChoices, createKeypadMaskforVoting(question).getBytes());
			answerShown = false;
			command(CMD_SHOW_ANSWER, 0);
			// Builds 02 0E 17 00 followed by 12 answer bytes, where 0x0E counts the command byte,
			// the zero byte and the text. The correct answers are joined and padded with spaces:
			// ["A","C"] becomes "AC" plus ten spaces, and text longer than 12 bytes is cut off.
			byte[] answer = new byte[ANSWER_LENGTH];
			Arrays.fill(answer, (byte) ' ');
			List<String> correct = question.getCorrectAnswers();
			if (correct != null && !correct.isEmpty()) {
				byte[] text = String.join("", correct).getBytes();
				System.arraycopy(text, 0, answer, 0, Math.min(text.length, ANSWER_LENGTH));
			}
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			frame.write(STX);
			frame.write(ANSWER_LENGTH + 2);
			frame.write(CMD_ANSWER);
			frame.write(0);
			frame.write(answer);
			write(frame.toByteArray());
			if (joinEnabled) {
				// While a question is open, joins use the question poll groups; endVoting switches
				// back to the no-question groups.
				command(CMD_JOIN, JOIN_ON, configuration.getGroupsToPollQuestion());
			}
			// Runs last, so when any command fails, voting stays disabled.
			startVotingState();
			return true;
		} catch (IOException e) {
			logger.log(Level.WARNING, "Could not start voting", e);
			return false;
		}
	}

	/**
	 * SMA: frees the keys, downloads each test (test number, question count, one byte per
	 * question: choices in the high nibble, 1 numeric or 2 alpha in the low one) and starts it.
	 */
	public boolean startVoting(List<ITest> tests) {
		if (tests == null) {
			return false;
		}
		currentMode = DeliveryMode.SMA;
		try {
			keypadConfig(FLAG_POWER | FLAG_IDLE, DISPLAY_IDLE, FREE_KEYS);
			command(CMD_SHOW_ANSWER, 0);
			int most = 0;
			for (int t = 0; t < tests.size(); t++) {
				List<IQuestion> questions = tests.get(t).getQuestions();
				most = Math.max(most, questions.size());
				// One frame per test, numbered from 1. For example, a test whose first question is
				// alpha with 4 choices and whose second is numeric with 10 gives data 15 01 00 02
				// 42 A1.
				int[] data = new int[4 + questions.size()];
				data[0] = CMD_TEST;
				data[1] = t + 1;
				data[2] = questions.size() >> 8;
				data[3] = questions.size();
				for (int q = 0; q < questions.size(); q++) {
					IQuestion question = questions.get(q);
					int choices = question.getChoices() == null ? KeypadMask.ANSWER_KEYS : question.getChoices().size();
					// The choice count is capped at 15 so it fits the high nibble.
					data[4 + q] = Math.min(choices, 15) << 4 | (question.getAnswerFormat() == AnswerFormat.ALPHA ? 2 : 1);
				}
				command(data);
			}
			// The last data byte is the question count of the longest test.
			command(CMD_SMA, FLAG_POWER | FLAG_VOTING | tests.size(), 0, most);
			startVotingState();
			return true;
		} catch (IOException e) {
			logger.log(Level.WARNING, "Could not start SMA voting", e);
			return false;
		}
	}

	/**
	 * Clearing the filter keeps votes from the last question from being counted as duplicates of
	 * this one.
	 */
	private void startVotingState() {
		if (responseFilter != null) {
			responseFilter.clear();
		}
		votingEnabled = true;
	}

	/** Locks the keys again; in TMA the correct answer is then shown when configured. */
	public boolean endVoting() {
		// Voting is disabled before any command, so votes that arrive while the keys are being
		// locked are dropped.
		votingEnabled = false;
		try {
			if (currentMode == DeliveryMode.SMA) {
				keypadConfig(FLAG_POWER | FLAG_IDLE, DISPLAY_IDLE, idleMask());
				command(CMD_SMA, 0, 0, 0);
			} else {
				if (joinEnabled) {
					command(CMD_JOIN, JOIN_ON, configuration.getGroupsToPollNoQuestion());
				}
				// The keys are locked to the idle mask while the display keeps the choice count.
				keypadConfig(FLAG_POWER, currentChoices, idleMask());
				// Only in TMA, and only after a question was started; answerShown records it so
				// the answer is hidden later.
				if (configuration.isShowCorrectAnswer() && currentQuestion != null) {
					command(CMD_SHOW_ANSWER, 2);
					answerShown = true;
				}
			}
			return true;
		} catch (IOException e) {
			logger.log(Level.WARNING, "Could not end voting", e);
			return false;
		}
	}

	public boolean pauseVoting() {
		// Changes only the flag, so clickers keep sending; onIncomingData drops their votes until
		// resumeVoting.
		votingEnabled = false;
		return true;
	}

	public boolean resumeVoting() {
		votingEnabled = true;
		return true;
	}

	/**
	 * Homework is not supported on this receiver; both homework methods return false.
	 */
	public boolean startHomework(int numberOfQuestions) {
		return false;
	}

	public boolean endHomework() {
		return false;
	}

	/** Outside voting every key but power/join is locked. */
	private static byte[] idleMask() {
		KeypadMask mask = new KeypadMask();
		mask.lockAll();
		mask.unlockKey(KeypadMask.KEY_POWER_JOIN);
		return mask.getBytes();
	}

	/**
	 * In SMA every key is free. An alpha question locks the 0 key, the choices it does not have,
	 * +/- and the symbol key; a numeric one locks only the tenth answer key.
	 */
	public KeypadMask createKeypadMaskforVoting(IQuestion question) {
		KeypadMask mask = new KeypadMask();
		if (currentMode == DeliveryMode.SMA) {
			return mask;
		}
		if (question.getAnswerFormat() == AnswerFormat.ALPHA) {
			mask.lockKey(KeypadMask.KEY_ZERO);
			mask.lockChoicesAfter(question.getChoices() == null ? KeypadMask.ANSWER_KEYS : question.getChoices().size());
			mask.lockKey(KeypadMask.KEY_PLUS_MINUS);
			mask.lockKey(KeypadMask.KEY_SYM);
		} else {
			mask.lockKey(KeypadMask.ANSWER_KEYS);
		}
		return mask;
	}

	/** Sends roster entries (serial, pad id) in batches of the configured size. */
	void sendRoster(Collection<IResponder> responders) throws IOException {
		List<IResponder> list = new ArrayList<IResponder>(responders);
		int batch = Math.max(1, configuration.getBatchSizeDuringQuestions());
		for (int start = 0, index = 0; start < list.size(); start += batch, index++) {
			List<IResponder> part = list.subList(start, Math.min(list.size(), start + batch));
			int[] data = new int[2 + part.size() * 5];
			data[0] = CMD_ROSTER;
			data[1] = index;
			for (int i = 0; i < part.size(); i++) {
				int serial = parseSerial(part.get(i).getClickerId());
				int pad = part.get(i).getId();
				int o = 2 + i * 5;
				data[o] = serial >> 16;
				data[o + 1] = serial >> 8;
				data[o + 2] = serial;
				data[o + 3] = pad >> 8;
				data[o + 4] = pad;
			}
			command(data);
		}
	}

	/**
	 * Reads the id as hex, so "1A2B3C" becomes 0x1A2B3C. A null or non-hex id becomes 0, because
	 * Integer.parseInt throws NumberFormatException for both.
	 */
	private static int parseSerial(String clickerId) {
		try {
			return Integer.parseInt(clickerId, 16);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A joining clicker that asked (or pinged) gets its roster entry sent. */
	public void onJoin(Responder responder, boolean isConfirmation, JoinType type) {
		if (responder == null) {
			return;
		}
		// A confirmation only marks the responder joined; join types other than confirmation,
		// request and ping are ignored.
		if (isConfirmation) {
			responder.setJoined(true);
		} else if (type.isJoinRequest() || type.isPing()) {
			List<IResponder> one = new ArrayList<IResponder>();
			one.add(responder);
			try {
				sendRoster(one);
			} catch (IOException e) {
				logger.log(Level.WARNING, "Could not send the join of " + responder.getClickerId(), e);
			}
		}
	}

	/** Splits the data into packets; joins go to the join manager, votes (while voting) to the listener. */
	public synchronized void onIncomingData(byte[] data) {
		byte[] buffer = Arrays.copyOf(incoming, incoming.length + data.length);
		System.arraycopy(data, 0, buffer, incoming.length, data.length);
		List<IKeypadData> keypadData = new ArrayList<IKeypadData>();
		int o = 0;
		while (o + RAW_PACKET <= buffer.length) {
			// When the FF FF trailer is not at bytes 32 and 33, the window slides by one byte, so
			// a stray leading byte delays packet alignment by one step.
			if (buffer[o + PACKET] != (byte) 0xFF || buffer[o + PACKET + 1] != (byte) 0xFF) {
				o++;
				continue;
			}
			IKeypadData item = parsePacket(Arrays.copyOfRange(buffer, o, o + PACKET));
			// Joins are handled and reported whether or not voting is on; votes are kept only
			// while voting is enabled.
			if (item instanceof Join) {
				joinManager.onJoin((Join) item);
				keypadData.add(item);
			} else if (item != null && votingEnabled) {
				keypadData.add(item);
			}
			o += RAW_PACKET;
		}
		// The loop stops once fewer than 34 bytes remain after o, so fewer than 34 bytes are
		// carried to the next call.
		incoming = Arrays.copyOfRange(buffer, o, buffer.length);
		if (responseFilter != null) {
			// Joins pass through the duplicate filter together with the votes.
			keypadData = responseFilter.filterDuplicates(keypadData);
		}
		if (!keypadData.isEmpty() && keypadDataListener != null) {
			keypadDataListener.onIncomingData(keypadData);
		}
	}

	/**
	 * The decrypted result is turned back into bytes. The packet is kept only if it starts with
	 * STX, ends with FF, and byte 30 equals the low 8 bits of the sum of bytes 1 to 29 (a sum of
	 * 0x1F3 must match F3).
	 */
	private IKeypadData parsePacket(byte[] encrypted) {
		byte[] p = ByteUtil.fromHexString(decrypt.decryptPackets(encrypted));
		int sum = 0;
		for (int i = 1; i < 30; i++) {
			sum += p[i] & 0xFF;
		}
		if (p[0] != STX || p[31] != (byte) 0xFF || (byte) sum != p[30]) {
			logger.config("Dropped an invalid packet: " + ByteUtil.toHexString(encrypted));
			return null;
		}
		int pad = (p[2] & 0xFF) << 8 | (p[3] & 0xFF);
		String serial = ByteUtil.toHexString(p, 6, 9);
		if (p[1] == PACKET_JOIN) {
			Join join = new Join();
			join.setClickerId(serial);
			join.setPadID(pad);
			join.setType(p[4] == 0 ? JoinType.REQUEST : p[4] == 1 ? JoinType.CONFIRMATION : p[4] == 2 ? JoinType.PING : JoinType.UNKNOWN);
			// Mode bytes 0 to 3 index CLICKER_MODES; any other value, including a negative byte,
			// gives UNKNOWN.
			join.setClickerMode(p[21] >= 0 && p[21] < 4 ? ClickerMode.CLICKER_MODES()[p[21]] : ClickerMode.UNKNOWN);
			join.setKeypadType(KeypadType.HERF);
			join.setKeyPadVersion(p[22]);
			// The channel is taken from the configuration, not from the packet.
			join.setChannel(configuration.getBaseChannel());
			return join;
		}
		if (p[1] == PACKET_VOTE) {
			Response response = new Response();
			response.setClickerId(serial);
			response.setPadID(pad);
			response.setQuestionNumber(p[4] & 0xFF);
			response.setVoteNum(p[5] & 0xFF);
			response.setVote(ByteUtil.toAsciiString(p, 9, 21));
			response.setKeypadType(KeypadType.HERF);
			response.setKeyPadVersion(p[22]);
			return response;
		}
		// Packets of any other type give null, which onIncomingData skips.
		return null;
	}

	/**
	 * Any running thread is stopped first, so only one thread reads the stream. Without an input
	 * stream, as for the HID subclass, no thread is started.
	 */
	protected void startDataNotification() {
		stopDataNotification();
		if (input != null) {
			notificationThread = new Gen2DataNotificationListener(input, this);
			notificationThread.start();
		}
	}

	/**
	 * Waits at most one second for the thread to end, then drops the reference even if the thread
	 * is still alive.
	 */
	protected void stopDataNotification() {
		if (notificationThread != null) {
			notificationThread.abort();
			try {
				notificationThread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			notificationThread = null;
		}
	}

	protected boolean isNotificationThreadAlive() {
		return notificationThread != null && notificationThread.isAlive();
	}

	protected short getPollGroup() {
		return pollGroup;
	}

	public boolean isJoinEnabled() {
		return joinEnabled;
	}

	protected void setVotingEnabled(boolean votingEnabled) {
		this.votingEnabled = votingEnabled;
	}

	private void fireBroadcastInfo() {
		if (keypadDataListener != null) {
			keypadDataListener.onIncomingData(new SrsListenerMessages.BroadcastInfoMessage(getDeviceType().getDisplayName(),
					String.valueOf(configuration.getBaseChannel()), ""));
		}
	}

	public ISrsConfiguration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(ISrsConfiguration configuration) {
		this.configuration = configuration;
	}

	/** On macOS the device hands its connection over; the IO keeps it for the session. */
	public void setConnection(IDeviceConnection connection) {
		this.connection = connection;
	}

	public void setKeypadDataListener(IIncomingDataListener<Object> listener) {
		this.keypadDataListener = listener;
	}

	public void setQuestionTimeRemaining(double timeRemaining) {
		// The time is only logged; no command is sent.
		logger.config("Gen2 clickers show no time: " + timeRemaining);
	}

	public int getBatteryLevel() {
		return -1;
	}

	/** Raw frames for the base; the caller builds them. */
	public void sendMessage(byte[] message) {
		try {
			write(message);
		} catch (IOException e) {
			logger.log(Level.WARNING, "Could not send to the base", e);
		}
	}

	public void setDeviceMessageParser(IDeviceMessageParser parser) {
		logger.config("Gen2 receivers parse their own data");
	}
}
