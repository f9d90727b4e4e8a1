package zalritia.dm;

/**
 * Bit masks and command strings of the serial and Bluetooth boards and pads (GTCO CalComp
 * configuration commands, Bluetooth pad commands).
 */
public final class BitUtils {

	/** Transducer/button field of a report's first byte (bits 2..6). */
	public static final int BUTTONBITS = 0x7C;

	/**
	 * Sent as the lone byte, without the CR that cmd() appends.
	 */
	public static final byte[] CMD_ESC = { 0x1B };
	/** Puts a board into configuration mode. */
	public static final byte[] CMD_CTRL_A = { 0x01 };

	public static final byte[] CMD_GTCO_TONE = cmd("\u001B%T");
	public static final byte[] CMD_GTCO_BINARY = cmd("\u001B%^23");
	public static final byte[] CMD_GTCO_ENGLISH = cmd("\u001B%JE");
	public static final byte[] CMD_GTCO_1000LPI = cmd("\u001B%JR1000,0");
	public static final byte[] CMD_GTCO_ENABLE_OOP = cmd("\u001B%O1");
	public static final byte[] CMD_GTCO_50PPS = cmd("\u001B%W50");
	public static final byte[] CMD_GTCO_EXTRA_DATA = cmd("\u001B%X1");
	public static final byte[] CMD_GTCO_GETVERSION = cmd("\u001B%__V");
	public static final byte[] CMD_GTCO_GETSIZE = cmd("\u001B%VS");

	/**
	 * Same bytes as the GTCO version and size queries, under the CalComp name.
	 */
	public static final byte[] CMD_CALCOMP_GETVERSION = cmd("\u001B%__V");
	public static final byte[] CMD_CALCOMP_GETSIZE = cmd("\u001B%VS");

	public static final byte[] CMD_BTP_DATA_ENABLE = cmd("\u001B%BE");
	public static final byte[] CMD_BTP_DATA_DISABLE = cmd("\u001B%BD");
	public static final byte[] CMD_BTP_KEEPALIVE = cmd("\u001B%BK");
	public static final byte[] CMD_BTP_45PPS = cmd("\u001B%W45");
	public static final byte[] CMD_BTP_GET_HOST = cmd("\u001B%BH?");
	/** Followed by the host address and a CR. */
	public static final byte[] CMD_BTP_SET_HOST = "\u001B%BH=".getBytes();
	/** Followed by the name and a CR. */
	public static final byte[] CMD_BTP_APPEND_NAME_TO_UFN = "\u001B%BN=".getBytes();

	/**
	 * Holds constants only and is never instantiated.
	 */
	private BitUtils() {
	}

	// a command line ends with CR
	private static byte[] cmd(String command) {
		// getBytes() uses the platform's default charset. Every constant made here ends with CR.
		return (command + "\r").getBytes();
	}
}
