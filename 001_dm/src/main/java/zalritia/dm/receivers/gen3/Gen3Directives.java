package zalritia.dm.receivers.gen3;

import zalritia.dm.deviceapi.xml.AnswerFormat;
import zalritia.dm.deviceapi.xml.ClickerMode;
import zalritia.dm.deviceapi.xml.IJoin;
import zalritia.dm.deviceapi.xml.IKeypadData;
import zalritia.dm.deviceapi.xml.IResponder;
import zalritia.dm.deviceapi.xml.Join;
import zalritia.dm.deviceapi.xml.JoinType;
import zalritia.dm.deviceapi.xml.KeypadType;
import zalritia.dm.deviceapi.xml.Response;
import zalritia.dm.receivers.gen2.ByteUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the directives sent to a Gen3 base and reads the frames it sends back. A frame is 65
 * bytes: byte 0 is the report byte (0), byte 1 the type, bytes 2..62 the payload and bytes 63/64
 * the CRC16 (LSB, MSB) of bytes 1..62.
 */
public class Gen3Directives {
	public static final int FRAME_LENGTH = 65;
	public static final int PAYLOAD_START = 2;
	/**
	 * The payload holds at most 61 bytes, from byte 2 through byte 62.
	 */
	public static final int PAYLOAD_END = 63;

	public static final byte PING = 0x01;
	public static final byte CONFIG = 0x10;
	public static final byte JOIN = 0x11;
	public static final byte MESSAGING = 0x12;
	public static final byte TEST_DOWNLOAD = 0x13;
	public static final byte KEYPAD_FIRMWARE = 0x14;
	public static final byte BASE_FIRMWARE = 0x15;
	public static final byte STRINGS = 0x16;
	public static final byte REQUEST_BOOTLOADER = 0x1B;
	public static final byte VOTE = (byte) 0x80;
	public static final byte JOIN_DATA = (byte) 0x81;
	public static final byte ACK = (byte) 0x90;

	/** Roster entries per join directive; the caller sends the roster in batches of this size. */
	public static final int JOINS_PER_DIRECTIVE = 12;
	private static final int JOIN_ENTRY = 5;
	private static final int JOIN_DATA_ENTRY = 10;
	private static final int CHUNK = 56;

	/** A frame of the type holding the payload, with its CRC. */
	public static byte[] frame(byte type, byte[] payload) {
		// A payload over 61 bytes throws, so callers split long data across frames.
		if (payload.length > PAYLOAD_END - PAYLOAD_START) {
			throw new IllegalArgumentException("Payload of " + payload.length + " bytes does not fit a frame");
		}
		byte[] frame = new byte[FRAME_LENGTH];
		// Byte 0 stays 0 as the report byte.
		frame[1] = type;
		System.arraycopy(payload, 0, frame, PAYLOAD_START, payload.length);
		short crc = (short) crc(frame);
		frame[PAYLOAD_END] = ByteUtil.getLSB(crc);
		frame[PAYLOAD_END + 1] = ByteUtil.getMSB(crc);
		return frame;
	}

	/** The CRC16 of bytes 1..62 of a frame. */
	public static int crc(byte[] frame) {
		Gen3CRC16 crc = new Gen3CRC16();
		// The CRC covers the type and all payload bytes, including zero padding.
		for (int i = 1; i < PAYLOAD_END; i++) {
			crc.update(frame[i]);
		}
		return crc.value;
	}

	public static boolean isValid(byte[] frame) {
		int crc = crc(frame);
		// The CRC is compared low byte first, matching frame().
		return frame.length >= FRAME_LENGTH && (frame[PAYLOAD_END] & 0xFF) == (crc & 0xFF)
				&& (frame[PAYLOAD_END + 1] & 0xFF) == (crc >> 8);
	}

	/** Asks the base for its device information (answered by an acknowledgement). */
	public static byte[] getPingDirectiveBytes() {
		return frame(PING, new byte[0]);
	}

	public static byte[] getRequestBootloadDirectiveBytes() {
		return frame(REQUEST_BOOTLOADER, new byte[0]);
	}

	public static byte[] getConfigDirectiveBytes(IGen3SrsConfiguration config) {
		return getConfigDirectiveBytes(config, false);
	}

	/**
	 * Payload: channel, power level, three flag bytes, polled keypads (LSB, MSB), addressing
	 * block, questions, SMA tests, answer format, choices, data entry type, messaging priority,
	 * join messaging performance, keypad mask (3 bytes), WiFi avoidance (4 bytes).
	 */
	public static byte[] getConfigDirectiveBytes(IGen3SrsConfiguration config, boolean votingStarted) {
		// The mask fills bytes 15 to 17 and the WiFi avoidance bytes 18 to 21. Without avoidance
		// those stay 0.
		byte[] p = new byte[23];
		p[0] = (byte) config.getBaseChannel();
		p[1] = (byte) config.getPowerLevel();
		// The first flag is bit 0. For example, power on and accepting votes alone give 0x03.
		p[2] = bits(config.isPowerOn(), config.isAcceptingVotes(), config.isPingAllKeypads(), config.isShowCorrectAnswer(),
				config.isAutoSendResponse(), config.isMaskResponse(), config.isSma(), votingStarted);
		p[3] = bits(config.isClearSmaAnswers(), config.isClearSmaAnswersOnPowerDown(), config.isMultipleTestsInSMA(),
				config.isDataToDownload(), config.isFirmwareUpdate(), config.isPromptForUpgrade(), config.isStringTableUpdate(),
				config.isDataDumpHomework());
		p[4] = bits(config.isSparkEnabled(), config.isPingEnabled(), config.isCyrillicEnabled(), config.isAllowLongSMS());
		p[5] = ByteUtil.getLSB(config.getNumberOfPolledKeypads());
		p[6] = ByteUtil.getMSB(config.getNumberOfPolledKeypads());
		p[7] = (byte) config.getAddressGreaterThan1000();
		p[8] = (byte) config.getNumberOfQuestions();
		p[9] = (byte) config.getNumberOfAvailableSmaTests();
		p[10] = (byte) formatCode(config.getCurrentAnswerFormat());
		p[11] = (byte) config.getNumberOfChoices();
		p[12] = (byte) config.getDataEntryType();
		p[13] = (byte) config.getMessagingPriority();
		p[14] = (byte) config.getJoinMessagingPerformance();
		// A null mask sends three zero bytes. A mask must give at least 3 bytes.
		byte[] mask = config.getKeypadMask() == null ? new byte[3] : config.getKeypadMask().getBytes();
		System.arraycopy(mask, 0, p, 15, 3);
		if (config.getGen3WiFiAvoidance() != null) {
			System.arraycopy(config.getGen3WiFiAvoidance().getBytes(), 0, p, 18, Gen3WiFiAvoidance.LENGTH);
		}
		return frame(CONFIG, p);
	}

	/**
	 * Sends up to 12 roster entries. Byte 0: bit 7 first batch, bits 4-6 the action, bits 0-3 the
	 * count. Each entry: pad id within its thousand block (12 bits, LSB first) with the top hex
	 * digit of the 7-digit clicker serial in the high nibble, then the low 6 serial digits.
	 */
	public static byte[] getJoinDirectiveBytes(boolean first, int action, List<IResponder> students, int addressing) {
		// Entries past 12 are left out; the caller sends the rest in further batches.
		int count = Math.min(students.size(), JOINS_PER_DIRECTIVE);
		byte[] p = new byte[1 + count * JOIN_ENTRY];
		// For example, a first batch with action 2 and 12 entries gives 0x80 | 0x20 | 0x0C = 0xAC.
		p[0] = (byte) ((first ? 0x80 : 0) | (action & 0x07) << 4 | count);
		for (int i = 0; i < count; i++) {
			IResponder student = students.get(i);
			// The pad is relative to the addressing block: with addressing 1, pad 1234 becomes
			// 234. Pads below the block become 0.
			int pad = Math.max(0, student.getId() - addressing * 1000) & 0x0FFF;
			long serial = parseSerial(student.getClickerId());
			int o = 1 + i * JOIN_ENTRY;
			p[o] = (byte) pad;
			// For example, serial "1234567" and pad 234 (0x0EA) give EA 10 23 45 67.
			p[o + 1] = (byte) ((pad >> 8) | (int) ((serial >> 24) & 0x0F) << 4);
			p[o + 2] = (byte) (serial >> 16);
			p[o + 3] = (byte) (serial >> 8);
			p[o + 4] = (byte) serial;
		}
		return frame(JOIN, p);
	}

	/**
	 * Byte 0 the number of lines; per line: address (LSB, MSB), line number, persist time,
	 * length, text.
	 */
	public static byte[] getMessagingDirectiveBytes(List<Gen3MessageConfiguration> messages) {
		List<Byte> p = new ArrayList<Byte>();
		p.add((byte) messages.size());
		for (Gen3MessageConfiguration m : messages) {
			p.add((byte) m.getKeypadAddress());
			p.add((byte) (m.getKeypadAddress() >> 8));
			p.add((byte) m.getLineNumber());
			p.add((byte) m.getMessagePersistTime());
			// Messages longer than the 61-byte payload make frame() throw.
			p.add((byte) m.getMessage().length);
			for (byte b : m.getMessage()) {
				p.add(b);
			}
		}
		return frame(MESSAGING, toArray(p));
	}

	/**
	 * Per test one or more directives: test index, number of tests, index of the first question
	 * in this directive, questions in the test, questions in this directive, then one formatted
	 * byte per question.
	 */
	public static List<byte[]> getMultipleTestDownloadDirectiveBytes(Gen3SMATestSuiteConfiguration suite) {
		List<byte[]> directives = new ArrayList<byte[]>();
		List<Gen3SmaTest> tests = suite.getTests();
		// 61 payload bytes minus the 5 header bytes leaves 56 questions per directive.
		int perDirective = PAYLOAD_END - PAYLOAD_START - 5;
		for (int t = 0; t < tests.size(); t++) {
			List<Gen3SmaQuestion> questions = tests.get(t).getQuestions();
			int start = 0;
			// With do-while, a test with no questions still sends one directive with n = 0. For
			// example, 120 questions go as 56, 56 and 8, starting at 0, 56 and 112.
			do {
				int n = Math.min(perDirective, questions.size() - start);
				byte[] p = new byte[5 + n];
				// Test indexes count from 0 here.
				p[0] = (byte) t;
				p[1] = (byte) tests.size();
				p[2] = (byte) start;
				p[3] = (byte) questions.size();
				p[4] = (byte) n;
				for (int q = 0; q < n; q++) {
					p[5 + q] = questions.get(start + q).getFormattedByte();
				}
				directives.add(frame(TEST_DOWNLOAD, p));
				start += n;
			} while (start < questions.size());
		}
		return directives;
	}

	public static List<byte[]> getBaseFirmwareDownloadDirectiveBytes(Gen3HubFirmwareConfiguration firmware) {
		return recordDirectives(BASE_FIRMWARE, firmware.getRecords());
	}

	/** The keypad firmware records, followed by the string table when there is one. */
	public static List<byte[]> getKeypadFirmwareDownloadDirectiveBytes(Gen3FirmwareConfiguration firmware,
			Gen3StringsDownloadConfiguration strings) {
		List<byte[]> directives = recordDirectives(KEYPAD_FIRMWARE, firmware.getRecords());
		if (strings != null) {
			directives.addAll(getKeypadG3StringUpdate(strings));
		}
		return directives;
	}

	/** Chunks of the string table: chunk index and count (LSB, MSB each), length, bytes. */
	public static List<byte[]> getKeypadG3StringUpdate(Gen3StringsDownloadConfiguration strings) {
		List<byte[]> directives = new ArrayList<byte[]>();
		byte[] data = strings.getData();
		// The count rounds up: 120 bytes give chunks of 56, 56 and 8. A full chunk exactly fills
		// the 61-byte payload, and empty data gives no directives.
		int chunks = (data.length + CHUNK - 1) / CHUNK;
		for (int c = 0; c < chunks; c++) {
			int n = Math.min(CHUNK, data.length - c * CHUNK);
			byte[] p = new byte[5 + n];
			p[0] = (byte) c;
			p[1] = (byte) (c >> 8);
			p[2] = (byte) chunks;
			p[3] = (byte) (chunks >> 8);
			p[4] = (byte) n;
			System.arraycopy(data, c * CHUNK, p, 5, n);
			directives.add(frame(STRINGS, p));
		}
		return directives;
	}

	/**
	 * Votes in a vote frame (type 0x80): pad id (LSB, MSB), question number, vote number,
	 * transmissions remaining (signed), flags (bit 0 homework), vote length, vote text. The
	 * clicker id is taken from the join of the pad.
	 */
	public static List<IKeypadData> getResponses(byte[] frame, Map<Integer, IJoin> joinedClickers) {
		List<IKeypadData> responses = new ArrayList<IKeypadData>();
		int o = PAYLOAD_START;
		// The pad id is little-endian here, unlike in Gen2 packets.
		int pad = (frame[o] & 0xFF) | (frame[o + 1] & 0xFF) << 8;
		// The text starts at byte 9, so at most 54 bytes fit before the CRC.
		int length = Math.min(frame[o + 6] & 0xFF, PAYLOAD_END - o - 7);
		Response response = new Response();
		response.setPadID(pad);
		response.setQuestionNumber(frame[o + 2] & 0xFF);
		response.setVoteNum(frame[o + 3] & 0xFF);
		response.setTransmissionsRemain(frame[o + 4]);
		response.setHomework((frame[o + 5] & 0x01) != 0);
		response.setVote(new FleetwoodCharsetConverter().toString(frame, o + 7, length));
		// Without a join, the clicker id stays unset and the type is GEN3RF.
		IJoin join = joinedClickers.get(pad);
		if (join != null) {
			response.setClickerId(join.getClickerId());
			response.setKeypadType(join.getKeypadType());
			response.setKeyPadVersion(join.getKeyPadVersion());
		} else {
			response.setKeypadType(KeypadType.GEN3RF);
		}
		responses.add(response);
		// Each frame gives exactly one response.
		return responses;
	}

	/**
	 * Joins in a join frame (type 0x81): count, then per join the clicker serial (4 bytes, as 8
	 * hex digits), pad id (LSB, MSB), join type (0 request, 1 confirmation, 2 ping), clicker mode
	 * (0 HE, 1 HE loaner, 2 K12, 3 PRS), keypad type (0 RF, 1 Spark, 2 Ping, 3 Cyrillic), keypad
	 * version.
	 */
	public static List<IKeypadData> getJoins(byte[] frame) {
		List<IKeypadData> joins = new ArrayList<IKeypadData>();
		// (61 - 1) / 10 caps a frame at 6 joins.
		int count = Math.min(frame[PAYLOAD_START] & 0xFF, (PAYLOAD_END - PAYLOAD_START - 1) / JOIN_DATA_ENTRY);
		for (int i = 0; i < count; i++) {
			int o = PAYLOAD_START + 1 + i * JOIN_DATA_ENTRY;
			Join join = new Join();
			join.setClickerId(ByteUtil.toHexString(frame, o, o + 4));
			join.setPadID((frame[o + 4] & 0xFF) | (frame[o + 5] & 0xFF) << 8);
			join.setType(pick(JoinType.REQUEST, JoinType.CONFIRMATION, JoinType.PING, JoinType.UNKNOWN, frame[o + 6]));
			join.setClickerMode(pick(ClickerMode.HE, ClickerMode.HE_LOANER, ClickerMode.K12, ClickerMode.PRS, ClickerMode.UNKNOWN, frame[o + 7]));
			join.setKeypadType(pick(KeypadType.GEN3RF, KeypadType.GEN3_SPARK, KeypadType.GEN3_PING, KeypadType.GEN3_CYRILLIC, KeypadType.UNKNOWN, frame[o + 8]));
			join.setKeyPadVersion((short) (frame[o + 9] & 0xFF));
			joins.add(join);
		}
		return joins;
	}

	/** The answer format as Gen3SmaQuestion codes it: 0 user choice, 1 numeric, 2 alpha, 3 text. */
	private static int formatCode(AnswerFormat format) {
		if (format == null) {
			return 0;
		}
		switch (format) {
		case NUMERIC:
			return 1;
		case ALPHA:
			return 2;
		case SMS_TEXT_MESSAGING:
			return 3;
		default:
			return 0;
		}
	}

	private static <T> T pick(T a, T b, T c, T unknown, byte code) {
		// In this form, code 3 also maps to unknown.
		return pick(a, b, c, unknown, unknown, code);
	}

	private static <T> T pick(T a, T b, T c, T d, T unknown, byte code) {
		// The code is signed, so bytes of 0x80 and above fall to unknown.
		switch (code) {
		case 0:
			return a;
		case 1:
			return b;
		case 2:
			return c;
		case 3:
			return d;
		default:
			return unknown;
		}
	}

	private static List<byte[]> recordDirectives(byte type, List<byte[]> records) {
		List<byte[]> directives = new ArrayList<byte[]>();
		for (byte[] record : records) {
			// Each record must fit the 61-byte payload, or frame() throws.
			directives.add(frame(type, record));
		}
		return directives;
	}

	private static byte bits(boolean... flags) {
		int b = 0;
		for (int i = 0; i < flags.length; i++) {
			// Flags past the eighth are lost in the byte cast.
			b |= flags[i] ? 1 << i : 0;
		}
		return (byte) b;
	}

	private static long parseSerial(String clickerId) {
		// Only the last 7 hex digits are kept, so the top digit fits the join entry's nibble:
		// "AB1234567" gives "1234567". Null or unparsable ids give 0.
		String hex = clickerId == null ? "" : clickerId.length() > 7 ? clickerId.substring(clickerId.length() - 7) : clickerId;
		try {
			return hex.isEmpty() ? 0 : Long.parseLong(hex, 16);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static byte[] toArray(List<Byte> list) {
		byte[] bytes = new byte[list.size()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = list.get(i);
		}
		return bytes;
	}
}
