// Stand-in for the real devices: the device simulator's Gen3 (Pulse) clicker receiver.
package simulator;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Speaks the 64-byte Gen3 frames (type byte first, CRC16-CCITT of bytes 0..61 in bytes 62/63,
 * low byte first). Every directive is acknowledged (type 0x90: status, firmware minor/major,
 * channel, flags, power level, WiFi channels); a bad CRC is acknowledged with the CRC-fail flag.
 * Typed commands send joins (0x81) and votes (0x80) from clicker ids; a clicker that votes
 * before joining joins first. Joins last until the link closes or a new roster begins (a join
 * directive with its first-batch flag, as the manager sends when a class ends). While a
 * configuration with the data-dump homework flag is in force, votes carry the homework flag.
 */
public class Gen3ReceiverDevice implements SimulatedDevice {
	private static final int FRAME = 64;
	private static final int ACK = 0x90, VOTE = 0x80, JOIN = 0x81;
	/** A base hears a join well before the clicker's first vote; the manager needs the join first. */
	private static final long JOIN_SETTLE_MS = 300;
	private static final String[] JOIN_TYPES = { "request", "confirm", "ping" };
	private static final String[] MODES = { "he", "loaner", "k12", "prs" };

	private final Map<String, Integer> pads = new LinkedHashMap<String, Integer>();
	private final Map<String, Integer> voteNumbers = new LinkedHashMap<String, Integer>();
	private final Set<String> joined = ConcurrentHashMap.newKeySet();
	private final PrintStream log;
	private int channel = 41;
	private int powerLevel = 3;
	/** Set by a configuration with its data-dump homework flag; votes then carry the homework flag. */
	private volatile boolean homework;
	private volatile OutputStream out;

	public Gen3ReceiverDevice() {
		this(System.out);
	}

	public Gen3ReceiverDevice(PrintStream log) {
		this.log = log;
	}

	public String getDeviceType() {
		return "SRS_GEN3";
	}

	public String getConnectionType() {
		return "SIMULATED";
	}

	public String help() {
		return "  join CLICKER [PAD] [request|confirm|ping] [he|loaner|k12|prs] : a clicker joins (default: confirm, prs)\n"
				+ "  vote CLICKER ANSWER [QUESTION] : a clicker answers (CLICKER: up to 8 hex digits)\n"
				+ "  channel N : the base channel reported";
	}

	public void serve(InputStream in, OutputStream out) throws IOException {
		this.out = out;
		joined.clear();
		DataInputStream input = new DataInputStream(in);
		byte[] frame = new byte[FRAME];
		try {
			while (true) {
				input.readFully(frame);
				handle(frame);
			}
		} catch (EOFException e) {
			// the device manager closed the link
		} finally {
			this.out = null;
		}
	}

	private void handle(byte[] f) throws IOException {
		boolean crcOk = crc(f) == ((f[62] & 0xFF) | (f[63] & 0xFF) << 8);
		int type = f[0] & 0xFF;
		if (crcOk && type == 0x10) {
			homework = (f[4] & 0x80) != 0;
			log.println("gen3: configuration, channel " + f[1] + (((f[3] & 0x02) != 0) ? ", accepting votes" : "")
					+ (homework ? ", homework" : ""));
		} else if (crcOk && type == 0x11) {
			log.println("gen3: " + (f[1] & 0x0F) + " roster entries");
			if ((f[1] & 0x80) != 0) {
				joined.clear();
			}
		} else if (crcOk && type == 0x12) {
			log.println("gen3: message " + new String(f, 7, Math.min(f[6] & 0xFF, 16), StandardCharsets.US_ASCII).trim());
		} else if (crcOk && type == 0x13) {
			log.println("gen3: test " + (f[1] + 1) + " of " + f[2] + ", " + f[4] + " questions");
		} else if (crcOk && (type == 0x1B || type == 0x14 || type == 0x15)) {
			log.println("gen3: " + (type == 0x1B ? "bootloader requested" : "firmware record, directive 0x" + Integer.toHexString(type)));
		} else if (!crcOk) {
			log.println("gen3: directive with a bad CRC");
		}
		byte[] ack = frame(ACK);
		ack[1] = 0;
		ack[2] = 0x29;
		ack[3] = 0x00;
		ack[4] = (byte) channel;
		ack[5] = (byte) (crcOk ? 0 : 0x02);
		ack[7] = (byte) powerLevel;
		ack[8] = 1;
		ack[9] = 6;
		ack[10] = 11;
		send(ack);
	}

	public boolean command(String[] words, PrintStream console) throws IOException {
		if (words[0].equals("join") && words.length >= 2) {
			String clicker = words[1].toUpperCase();
			if (words.length >= 3) {
				pads.put(clicker, Integer.parseInt(words[2]));
			}
			int joinType = words.length >= 4 ? Arrays.asList(JOIN_TYPES).indexOf(words[3]) : 1;
			int mode = words.length >= 5 ? Arrays.asList(MODES).indexOf(words[4]) : 3;
			sendJoin(clicker, joinType < 0 ? 1 : joinType, mode < 0 ? 3 : mode);
			return true;
		}
		if (words[0].equals("vote") && words.length >= 3) {
			String clicker = words[1].toUpperCase();
			if (!joined.contains(clicker)) {
				sendJoin(clicker, 1, 3);
				pause(JOIN_SETTLE_MS);
			}
			byte[] v = frame(VOTE);
			int pad = pads.get(clicker);
			int number = voteNumbers.merge(clicker, 1, Integer::sum);
			v[1] = (byte) pad;
			v[2] = (byte) (pad >> 8);
			v[3] = (byte) (words.length >= 4 ? Integer.parseInt(words[3]) : 0);
			v[4] = (byte) number;
			v[6] = (byte) (homework ? 0x01 : 0);
			byte[] text = words[2].getBytes(StandardCharsets.US_ASCII);
			v[7] = (byte) Math.min(text.length, 50);
			System.arraycopy(text, 0, v, 8, v[7]);
			send(v);
			console.println("vote " + words[2] + " from " + clicker + " (pad " + pad + ")");
			return true;
		}
		if (words[0].equals("channel") && words.length >= 2) {
			channel = Integer.parseInt(words[1]);
			return true;
		}
		return false;
	}

	private void sendJoin(String clicker, int joinType, int mode) throws IOException {
		Integer pad = pads.get(clicker);
		if (pad == null) {
			pad = pads.size() + 1;
			pads.put(clicker, pad);
		}
		byte[] j = frame(JOIN);
		j[1] = 1;
		long serial = Long.parseLong(clicker, 16);
		for (int i = 0; i < 4; i++) {
			j[2 + i] = (byte) (serial >> (24 - 8 * i));
		}
		j[6] = (byte) (int) pad;
		j[7] = (byte) (pad >> 8);
		j[8] = (byte) joinType;
		j[9] = (byte) mode;
		j[10] = 0;
		j[11] = 1;
		send(j);
		joined.add(clicker);
		log.println("join " + JOIN_TYPES[joinType] + " from " + clicker + " (pad " + pad + ", " + MODES[mode] + ")");
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void unplug() throws IOException {
		byte[] f = new byte[FRAME];
		Arrays.fill(f, (byte) 0x0F);
		send(f);
	}

	private static byte[] frame(int type) {
		byte[] f = new byte[FRAME];
		f[0] = (byte) type;
		return f;
	}

	private synchronized void send(byte[] f) throws IOException {
		OutputStream link = out;
		if (link == null) {
			log.println("gen3: not opened by the device manager");
			return;
		}
		if (f[0] != 0x0F) {
			int crc = crc(f);
			f[62] = (byte) crc;
			f[63] = (byte) (crc >> 8);
		}
		link.write(f);
		link.flush();
	}

	/** CRC16-CCITT (start 0xFFFF) of bytes 0..61. */
	private static int crc(byte[] f) {
		int crc = 0xFFFF;
		for (int i = 0; i < 62; i++) {
			crc ^= (f[i] & 0xFF) << 8;
			for (int b = 0; b < 8; b++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
			crc &= 0xFFFF;
		}
		return crc;
	}
}
