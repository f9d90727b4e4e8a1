package zalritia.dm.receivers.gen2;

/**
 * Hex and byte helpers for device packets.
 */
public final class ByteUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private ByteUtil() {
	}

	/** Upper-case hex, two digits per byte, e.g. {2, 0x5A} gives "025A". */
	public static String toHexString(byte[] data) {
		return toHexString(data, 0, data.length);
	}

	/** Hex of data[start] up to but not including data[end]. */
	public static String toHexString(byte[] data, int start, int end) {
		StringBuilder sb = new StringBuilder((end - start) * 2);
		for (int i = start; i < end; i++) {
			// The mask drops the sign extension of the shift. Example: 0xA5 gives "A5", not a
			// negative digit.
			sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
		}
		return sb.toString();
	}

	/** Upper-case hex of one unsigned byte without padding, e.g. 5 gives "5". */
	public static String toHexString(byte b) {
		// Masking makes the byte unsigned, so -1 gives "FF".
		return Integer.toHexString(b & 0xFF).toUpperCase();
	}

	/** Bytes of a hex string such as "025A" (two digits per byte). */
	public static byte[] fromHexString(String hex) {
		// An odd last digit is ignored. Non-hex text throws NumberFormatException. "FF" parses to
		// 255 and is stored as the byte -1.
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}

	/** Text of data[start] up to data[end], ending at the first NUL or 0xFF byte. */
	public static String toAsciiString(byte[] data, int start, int end) {
		StringBuilder sb = new StringBuilder();
		// NUL and 0xFF end the text as fill bytes; the result is also trimmed.
		for (int i = start; i < end && data[i] != 0 && data[i] != (byte) 0xFF; i++) {
			sb.append((char) (data[i] & 0xFF));
		}
		return sb.toString().trim();
	}

	public static byte getLSB(short value) {
		return (byte) (value & 0xFF);
	}

	public static byte getMSB(short value) {
		// Example: 0x1234 gives MSB 0x12; getLSB gives 0x34.
		return (byte) ((value >> 8) & 0xFF);
	}
}
