package zalritia.dm.receivers.gen3;

import java.nio.charset.StandardCharsets;

/**
 * Converts between text and the clicker display charset, which is printable ASCII: any other
 * character is shown as '?'.
 */
public class FleetwoodCharsetConverter {

	public byte[] getBytes(String text) {
		byte[] bytes = new byte[text.length()];
		for (int i = 0; i < bytes.length; i++) {
			// One byte per char. Each half of a surrogate pair becomes '?', so a character outside
			// the BMP gives "??".
			char c = text.charAt(i);
			bytes[i] = (byte) (c >= 0x20 && c < 0x7F ? c : '?');
		}
		return bytes;
	}

	public String toString(byte[] bytes, int offset, int length) {
		// Bytes above 0x7F decode as U+FFFD.
		return new String(bytes, offset, length, StandardCharsets.US_ASCII);
	}
}
