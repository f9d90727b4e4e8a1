package zalritia.dm.receivers.gen3;

/**
 * The WiFi channels the base found busy, reported in bytes 9 to 12 of every acknowledgement; the
 * next configuration directive sends them back so the base keeps clear of them.
 */
public class Gen3WiFiAvoidance {
	public static final int LENGTH = 4;
	private static final int OFFSET = 9;

	private final byte[] channels = new byte[LENGTH];

	public synchronized void processAckWiFiAvoidance(byte[] ack) {
		// A null or short acknowledgement leaves the earlier channels in place, so the last full
		// report stays in force.
		if (ack != null && ack.length >= OFFSET + LENGTH) {
			System.arraycopy(ack, OFFSET, channels, 0, LENGTH);
		}
	}

	public synchronized byte[] getBytes() {
		// Returns a copy, so callers cannot change the channels outside the lock.
		return channels.clone();
	}

	@Override
	public synchronized String toString() {
		StringBuilder sb = new StringBuilder("Gen3WiFiAvoidance[");
		for (byte b : channels) {
			sb.append(' ').append(b & 0xFF);
		}
		return sb.append(" ]").toString();
	}
}
