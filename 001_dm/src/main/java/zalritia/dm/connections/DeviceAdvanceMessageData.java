package zalritia.dm.connections;

/**
 * Payload of a Mobi message beyond the plain pen data (touch events, sketches, status, softkeys).
 */
public abstract class DeviceAdvanceMessageData {

	/** True when the message is processed even while its device is not the active one. */
	public boolean bypassActiveState() {
		return false;
	}

	/** Reads a little-endian unsigned value of size bytes at offset. */
	protected static long readLittleEndian(byte[] buf, int offset, int size) {
		long value = 0;
		// Low byte first: bytes 0x34 0x12 give 0x1234 (4660), and a long keeps four-byte values
		// above 2^31 positive.
		for (int i = size - 1; i >= 0; i--) {
			value = (value << 8) | (buf[offset + i] & 0xFF);
		}
		return value;
	}
}
