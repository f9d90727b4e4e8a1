// Stand-in for the real devices: the device simulator's RF hub with a Mobi tablet attached.
package simulator;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Speaks the 64-byte RF HID packets of a Mobi behind an RF hub: byte 0 is 3 for tablet packets
 * and 4 for hub packets, byte 1 the message type, bytes 2-5 the tablet's address (low byte
 * first). It answers configuration, status, softkey and hub queries, keeps the soft key tools it
 * is sent, and sends pen, softkey, touch and sketch packets on command.
 */
public class MobiHubDevice implements SimulatedDevice {
	private static final int PACKET = 64;
	private static final int HW_MOBI_TEACHER = 3;
	private static final int HW_MOBI_TOUCH = 4;
	private static final int PEN = 1;

	private final int address;
	private final int hwType;
	private final int maxX = 10000;
	private final int maxY = 7500;
	/**
	 * The Workspace tool on each of the 18 soft keys, at first as a Mobi Touch reports them out of
	 * the box; a setup-buttons packet (type 0x13) replaces them.
	 */
	private final byte[] toolIds = { 5, 10, 6, 67, 19, 22, 36, 8, 34, 35, 47, 7, 17, 2, 57, 98, 42, 65 };
	/** The size of the tablet's screen, the canvas of its notes. */
	private static final int SCREEN_WIDTH = 320, SCREEN_HEIGHT = 240;
	private String name = "SimMobi";
	private int page = 1;
	private int x;
	private int y;
	private int buttons;
	private boolean proximity;
	private volatile OutputStream out;
	private final PrintStream log;

	public MobiHubDevice() {
		this(0x00C0FFEE, HW_MOBI_TOUCH, System.out);
	}

	public MobiHubDevice(int address, int hwType, PrintStream log) {
		this.address = address;
		this.hwType = hwType;
		this.log = log;
	}

	public String getDeviceType() {
		return hwType == HW_MOBI_TEACHER ? "MOBI_TEACHER" : "MOBI_TOUCH";
	}

	public String getConnectionType() {
		return "SIMULATED";
	}

	public String help() {
		return "  move X Y | down [X Y] | up | away | buttons MASK : pen\n"
				+ "  softkey N | touch ACTION PAGE OBJECT PAYLOAD | page N | sketch FINGER X Y [final] | name TEXT";
	}

	public void serve(InputStream in, OutputStream out) throws IOException {
		this.out = out;
		DataInputStream input = new DataInputStream(in);
		byte[] packet = new byte[PACKET];
		try {
			while (true) {
				input.readFully(packet);
				handle(packet);
			}
		} catch (EOFException e) {
			// the device manager closed the link
		} finally {
			this.out = null;
		}
	}

	private void handle(byte[] p) throws IOException {
		if (p[0] == 4 && p[1] == 2) {
			byte[] reply = packet(4, 2);
			byte[] text = "40-04660 5 1 2019".getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(text, 0, reply, 32, text.length);
			send(reply);
		} else if (p[0] == 3 && p[1] == 0x0c) {
			switch (p[6]) {
			case 6:
				send(configPacket());
				break;
			case 7:
				log.println("mobi: BEEP");
				break;
			case 'Q':
				send(statusPacket(p[7] == '1' ? 0x15 : 0x14));
				break;
			case 'W':
				send(softkeyConfigPacket());
				break;
			case 'U':
				name = new String(p, 7, 8, StandardCharsets.ISO_8859_1).trim();
				log.println("mobi: name set to " + name);
				break;
			default:
				log.println("mobi: device command '" + (char) p[6] + "'");
			}
		} else if (p[0] == 3 && p[1] == 0x13) {
			System.arraycopy(p, 6, toolIds, 0, toolIds.length);
			log.println("mobi: soft key tools set to " + hex(toolIds));
		} else if (p[0] == 3 && p[1] == 0x12) {
			log.println("mobi: graphics type " + p[6] + " page " + p[7] + " object " + ((p[8] & 0xFF) | (p[9] & 0xFF) << 8));
		} else {
			log.println("mobi: packet " + hex(p));
		}
	}

	public boolean command(String[] w, PrintStream console) throws IOException {
		switch (w[0]) {
		case "move":
			x = Integer.parseInt(w[1]);
			y = Integer.parseInt(w[2]);
			proximity = true;
			break;
		case "down":
			if (w.length > 2) {
				x = Integer.parseInt(w[1]);
				y = Integer.parseInt(w[2]);
			}
			proximity = true;
			buttons |= 1;
			break;
		case "up":
			buttons &= ~1;
			break;
		case "away":
			proximity = false;
			buttons = 0;
			break;
		case "buttons":
			buttons = Integer.parseInt(w[1]);
			break;
		case "softkey":
			byte[] menu = packet(3, 7);
			menu[6] = PEN;
			put(menu, 7, Integer.parseInt(w[1]), 2);
			send(menu);
			return true;
		case "touch":
			byte[] touch = packet(3, 0x11);
			touch[6] = (byte) Integer.parseInt(w[1]);
			touch[7] = (byte) Integer.parseInt(w[2]);
			put(touch, 8, Integer.parseInt(w[3]), 2);
			put(touch, 10, Integer.parseInt(w[4]), 4);
			send(touch);
			return true;
		case "page":
			page = Integer.parseInt(w[1]);
			send(statusPacket(0x14));
			return true;
		case "sketch":
			byte[] sketch = packet(3, 0x10);
			sketch[6] = (byte) Integer.parseInt(w[1]);
			sketch[7] = (byte) (w.length > 4 && w[4].equals("final") ? 1 : 0);
			put(sketch, 8, Integer.parseInt(w[2]), 2);
			put(sketch, 10, Integer.parseInt(w[3]), 2);
			put(sketch, 12, SCREEN_WIDTH, 2);
			put(sketch, 14, SCREEN_HEIGHT, 2);
			sketch[17] = PEN;
			sketch[18] = 2;
			send(sketch);
			return true;
		case "name":
			name = w[1];
			send(configPacket());
			return true;
		default:
			return false;
		}
		byte[] xy = packet(3, 8);
		xy[6] = (byte) (PEN | (proximity ? 0x80 : 0));
		put(xy, 7, x, 3);
		put(xy, 10, y, 3);
		put(xy, 13, buttons, 2);
		put(xy, 15, (buttons & 1) != 0 ? 512 : 0, 2);
		send(xy);
		return true;
	}

	/** A packet of 0x0F bytes tells the device manager the tablet is gone. */
	public void unplug() throws IOException {
		byte[] p = new byte[PACKET];
		Arrays.fill(p, (byte) 0x0F);
		send(p);
	}

	private byte[] configPacket() {
		byte[] p = packet(3, 6);
		p[6] = (byte) hwType;
		put(p, 7, maxX, 3);
		put(p, 10, maxY, 3);
		put(p, 13, 0x07, 2);
		put(p, 15, 1023, 2);
		put(p, 17, 4660, 2);
		p[19] = ' ';
		p[20] = '5';
		byte[] n = Arrays.copyOf((name + "        ").getBytes(StandardCharsets.ISO_8859_1), 8);
		System.arraycopy(n, 0, p, 22, 8);
		return p;
	}

	private byte[] statusPacket(int type) {
		byte[] p = packet(3, type);
		p[6] = (byte) page;
		System.arraycopy("enUS".getBytes(StandardCharsets.US_ASCII), 0, p, 8, 4);
		return p;
	}

	private byte[] softkeyConfigPacket() {
		byte[] p = packet(3, 0x13);
		System.arraycopy(toolIds, 0, p, 6, toolIds.length);
		return p;
	}

	private byte[] packet(int report, int type) {
		byte[] p = new byte[PACKET];
		p[0] = (byte) report;
		p[1] = (byte) type;
		put(p, 2, address, 4);
		return p;
	}

	private static void put(byte[] p, int offset, int value, int size) {
		for (int i = 0; i < size; i++) {
			p[offset + i] = (byte) (value >> (8 * i));
		}
	}

	private void send(byte[] p) throws IOException {
		OutputStream link = out;
		if (link == null) {
			log.println("mobi: not opened by the device manager");
			return;
		}
		synchronized (this) {
			link.write(p);
			link.flush();
		}
	}

	private static String hex(byte[] p) {
		StringBuilder s = new StringBuilder();
		for (byte b : p) {
			s.append(String.format("%02X", b));
		}
		return s.toString();
	}
}
